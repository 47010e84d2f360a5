/*
 * Works through SettingsActivity control by control and checks each effect in storage, labels,
 * broadcasts and started intents. drag calls the seek bar's listener around a progress change, as
 * a user's drag would. stored reloads settings from storage, so assertions see what was written
 * rather than what is held in memory. broadcasts lists the actions sent so far. Navigation buttons
 * start their screen and finish, link buttons open view intents, and a zeroed frame cost reads
 * back as 16.
 */
package com.mirilor.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.mirilor.mywallpapers.MyList;
import com.mirilor.objects.SettingsObject;
import com.mirilor.parallaxlw.R;

import app.storage.ThemeStorage;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The settings screen, from its start (the catalogue's FAB). */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private SettingsObject stored() {
        return ThemeStorage.loadSettings(app);
    }

    private List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) actions.add(i.getAction());
        return actions;
    }

    private static void drag(SeekBar bar, int to) {
        // Start, the progress change and stop reach the listener in that order, as in a real drag;
        // setProgress on its own would skip the start and stop calls.
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        bar.setProgress(to);
        l.onStopTrackingTouch(bar);
    }

    @Test
    public void eachControlIsStoredAndBroadcastWhereTheCodeSays() {
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        String settings = "com.mirilor.wallpaper.change.settings", quality = "com.mirilor.wallpaper.change.quality";
        drag(s.parallaxBar, 40);
        assertEquals("40%", s.parallaxLabel.getText().toString());
        assertEquals(40, stored().getParallaxStrenght());
        // The scaled strength is the percentage over 9000: 40 gives about 0.00444.
        assertEquals(40 / 9000f, stored().getParallaxStrengthScaled(), 0);
        drag(s.animBar, 2);
        assertEquals(s.getString(R.string.anim_strength_2), s.animLabel.getText().toString());
        // Animation bar step 2 is stored as 0.4.
        assertEquals(0.4f, stored().getAnimStrengthF(), 0);
        SeekBar qualityBar = s.findViewById(R.id.quality_set);
        drag(qualityBar, 0);
        assertEquals(0, stored().getQuality());
        // Each released bar broadcasts once: parallax and animation send the settings action, and
        // quality sends the quality action, in that order.
        assertEquals(List.of(settings, settings, quality), broadcasts());

        s.energySwitch.performClick();
        // The first click stores a frame cost of 32; the second puts it back to 16 and the label
        // reads OFF.
        assertEquals(32, stored().getFrameCost());
        s.energySwitch.performClick();
        assertEquals(16, stored().getFrameCost());
        assertEquals("OFF", s.energySwitch.getText().toString());
        s.changerSwitch.performClick();
        assertTrue(stored().isAutoChange());
        ((Spinner) s.findViewById(R.id.anim_select_sp)).setSelection(0);
        ((Spinner) s.findViewById(R.id.parallax_select_sp)).setSelection(0);
        // Spinner selection reaches its listener through the main looper, so the looper is idled
        // before storage is read.
        ShadowLooper.idleMainLooper();
        assertEquals(0, stored().getAnimationType());
        assertEquals(0, stored().getParalaxType());
        // Still the three bar broadcasts from before.
        assertEquals(3, broadcasts().size()); // switches and spinners only store

        // a new screen shows what was stored
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // A new screen takes its control positions from the stored settings.
        assertEquals(40, again.parallaxBar.getProgress());
        assertEquals(2, again.animBar.getProgress());
        assertTrue(again.changerSwitch.isChecked());
    }

    @Test
    public void navAndLinkButtonsStartTheirIntents() {
        int[] nav = {R.id.sounds_fa, R.id.themes_fa, R.id.my_fa, R.id.my_iv, R.id.wiv};
        Class<?>[] to = {SoundsList.class, ThemesList3DMOBI.class, MyList.class, MyList.class, ThemesList3DMOBI.class};
        for (int i = 0; i < nav.length; i++) {
            // A fresh screen for each button, because every click finishes the screen it was made
            // on.
            SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            s.findViewById(nav[i]).performClick();
            assertEquals(to[i].getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
            assertTrue(s.isFinishing());
        }

        String pkg = app.getPackageName();
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        int[] links = {R.id.rate_title, R.id.social_iv, R.id.tube_tut, R.id.promo2};
        String[] pages = {"market://details?id=" + pkg, "https://www.facebook.com/SampleStudio", "vnd.youtube:EXRSZgvwcQY",
                "market://dev?id=0123456789012345678"};
        // All links use one screen; the check after the loop shows none of them finishes it.
        for (int i = 0; i < links.length; i++) {
            s.findViewById(links[i]).performClick();
            Intent next = shadowOf(s).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, next.getAction());
            assertEquals(pages[i], next.getDataString());
        }
        assertFalse(s.isFinishing());

        // no store app: the rate link falls back to the web page
        String web = "https://play.google.com/store/apps/details?id=" + pkg;
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // Only the web address has a registered handler, and activity checking makes starting an
        // unresolvable intent fail, so the rate description link has to fall back to the web
        // address.
        shadowOf(app).checkActivities(true);
        s.findViewById(R.id.rate_desc).performClick();
        assertEquals(web, shadowOf(s).getNextStartedActivity().getDataString());
        // Checking is turned off again so the next start is not refused.
        shadowOf(app).checkActivities(false);

        // a recent Facebook app gets its own link form
        PackageInfo fb = new PackageInfo();
        fb.packageName = "com.facebook.katana";
        fb.versionCode = 3002850;
        shadowOf(app.getPackageManager()).installPackage(fb);
        // With that package installed at versionCode 3002850, the social link is opened through
        // the app's own scheme, with the web page passed as href.
        s.findViewById(R.id.social_title).performClick();
        assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/SampleStudio", shadowOf(s).getNextStartedActivity().getDataString());
    }

    @Test
    public void storedFrameCostOfZeroBecomes16() throws Exception {
        SettingsObject o = new SettingsObject();
        Field cost = SettingsObject.class.getDeclaredField("frameCost");
        cost.setAccessible(true);
        // Written through reflection so the field holds exactly 0, as a stored file could.
        cost.setLong(o, 0); // as an old stored file may hold
        assertEquals(16, o.getFrameCost());
        // The getter also writes 16 back into the field, not only returns it.
        assertEquals(16L, cost.getLong(o));
    }
}
