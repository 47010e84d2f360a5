/*
 * Robolectric tests for how Servers orders and checks its server list by the default time zone,
 * and for the catalogue error when that zone is missing from the table. setServers feeds a config
 * JSON and polls for the callback's answer. Each test sets the default zone first, and restoreZone
 * puts the JVM's own zone back.
 */
package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.provider.FirebaseInitProvider;
import com.mirilor.mywallpapers.MakeWallpaperTest;
import com.mirilor.parallaxlw.R;
import com.mirilor.wallpaper.ThemesList3DMOBI;

import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The server list sorted by the user's time zone (R.raw.tzones); a zone not in the table. */
@RunWith(RobolectricTestRunner.class)
public class ServersTest {

    /**
     * Read when the test instance is built, before any test changes the default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        // The default zone is global to the JVM, so leaving a test's zone set would change the
        // sort in later tests.
        TimeZone.setDefault(zone);
    }

    /** Sets the servers from a config JSON as the catalogue does and waits for the answer. */
    public static String setServers(String json) throws InterruptedException {
        AtomicReference<String> result = new AtomicReference<>();
        Servers.Companion.setServersFromConfig(RuntimeEnvironment.getApplication(), json, 5000, result::set);
        // Up to 100 rounds of idling the main looper and sleeping 50 ms, about 5 s in all; a null
        // return means no answer came.
        for (int i = 0; i < 100 && result.get() == null; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return result.get();
    }

    @Test
    public void nearestServerToTheZoneComesFirst() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        // the far one (Nuremberg) is listed first; the near one (Tokyo) must come first after sorting
        assertEquals("ok", setServers("[{\"ip\":\"127.0.0.2\",\"lat\":49.45,\"lng\":11.08},"
                + "{\"ip\":\"127.0.0.1\",\"lat\":35.68,\"lng\":139.69}]"));
        assertEquals("https://127.0.0.1:8443/ParallaxWeb/rs/ParalaxService/list4", Servers.Companion.getList4Url());
    }

    @Test
    public void serverWhoseCertificateNamesAnotherHostIsSwitchedAway() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        // the stand-in's certificate names 127.0.0.1 only, so the nearer "localhost" fails the check
        assertEquals("ok", setServers("[{\"ip\":\"127.0.0.1\",\"lat\":49.45,\"lng\":11.08},"
                + "{\"ip\":\"localhost\",\"lat\":35.68,\"lng\":139.69}]"));
        // Before this check, "localhost" is the nearer entry and comes first; the check moves the
        // list URL to 127.0.0.1.
        Servers.Companion.checkHttpsServer();
        assertEquals("https://127.0.0.1:8443/ParallaxWeb/rs/ParalaxService/list4", Servers.Companion.getList4Url());
    }

    @Test
    public void zoneMissingFromTheTableShowsTheCatalogueErrorBar() throws Exception {
        TimeZone.setDefault(new SimpleTimeZone(0, "Nowhere/Missing"));
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        // With no earlier bar left current, the error bar shows as soon as it is posted.
        MakeWallpaperTest.noBarUp();
        ThemesList3DMOBI activity = Robolectric.buildActivity(ThemesList3DMOBI.class).setup().get();
        String error = activity.getString(R.string.error_data);
        View root = activity.getWindow().getDecorView();
        for (int i = 0; i < 100 && !shows(root, error); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(shows(root, error));
        activity.finish();
    }

    private static boolean shows(View v, String text) {
        // Matches the exact text, unlike the substring match of MakeWallpaperTest.shows; the
        // search walks the view tree depth first.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }
}
