/*
 * Follows a theme from the catalogue into the preview and onto the wallpaper. Setup fakes a Wi-Fi
 * connection so the version check runs. The test stores Nebula, opens ThemesList3DMOBI, clicks its
 * tile and the dialog's positive button, and starts GLPreview from the recorded intent. In the
 * preview it checks the drawn layers, moves the effect controls and confirms. The result goes back
 * to the list, which downloads the newer server version, asks again and finally requests the
 * live-wallpaper picker. await idles the main looper around each asynchronous step.
 */
package com.mirilor.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.storage.ThemeState;
import app.storage.ThemeStorage;

import com.afollestad.materialdialogs.DialogAction;
import com.google.firebase.provider.FirebaseInitProvider;
import com.mirilor.objects.ThemesListObject;
import com.mirilor.parallaxlw.ParallaxWallpaperTest;
import com.mirilor.parallaxlw.R;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWifiInfo;

/** Preview an installed theme and set it as the live wallpaper. */
@RunWith(RobolectricTestRunner.class)
public class GLPreviewTest {

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        // The version check runs only on Wi-Fi.
        Context app = RuntimeEnvironment.getApplication();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // The test gives a connection info a network id and installs it on the Wi-Fi manager, so
        // the Wi-Fi check sees a connection.
        Shadows.shadowOf(wifi).setNetworkId(1);
        Shadows.shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 100 rounds of idling and 100 ms sleeps, about 10 s; the final assertion makes a
        // step that never completes fail right here.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(done.getAsBoolean());
    }

    private static void touch(View v, int action, float x) {
        // A single touch at the view's vertical middle and the given x.
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, v.getHeight() / 2f, 0));
    }

    @Test
    public void previewShowsTheLayersTunesEffectsAndSetsTheUpdatedThemeAsWallpaper() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Nebula installed at an older version (0) than the server's (2).
        ParallaxWallpaperTest.storeTheme(app, "Nebula", 2, new float[]{0.5f, 0.25f, 0.1f}, 200, 100);
        ThemesList3DMOBI list = Robolectric.buildActivity(ThemesList3DMOBI.class).setup().get();
        RecyclerView grid = list.findViewById(R.id.themes_ls);
        View[] title = new View[1];
        await(() -> {
            // The grid is measured and laid out again on every round, so rows that arrived since
            // the last round get child views; 4000 px of height leaves room for every tile.
            grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 1080, 4000);
            for (int i = 0; i < grid.getChildCount(); i++) {
                TextView t = grid.getChildAt(i).findViewById(R.id.theme_title);
                if (t.getText().toString().equals("Nebula")) title[0] = t;
            }
            return title[0] != null;
        });
        title[0].performClick();
        // Confirming the tile's dialog starts the preview for a result.
        list.actionDialog.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowActivity shadowList = Shadows.shadowOf(list);
        // The intent is kept so the preview can be built from it and its result later returned
        // against it.
        Intent previewIntent = shadowList.getNextStartedActivityForResult().intent;
        assertEquals(GLPreview.class.getName(), previewIntent.getComponent().getClassName());

        GLPreview preview = Robolectric.buildActivity(GLPreview.class, previewIntent).setup().get();
        // The enter animation is reported done by hand; the GL view is awaited afterwards rather
        // than expected at once.
        preview.onEnterAnimationComplete();
        await(() -> preview.glView != null);
        assertTrue(preview.glContainer.getChildAt(0) instanceof WallpaperGLView);
        // Its renderer draws the stored layers (2:1).
        preview.glView.renderer.onSurfaceCreated(null, null);
        preview.glView.renderer.onSurfaceChanged(null, 1080, 1920);
        preview.glView.renderer.onDrawFrame(null);
        float[] back = preview.glView.renderer.modelMatrices[0];
        // hypot of back[0] and back[2] gives the x scale even when the layer is turned about y,
        // which spreads it over those two entries; 200 by 100 layers give 2.
        assertEquals(2f, (float) Math.hypot(back[0], back[2]) / back[5], 1e-3f);

        // The effects panel: a drag to the end of each bar, then rotate and zoom.
        for (int id : new int[]{R.id.parallax_s, R.id.effect_s}) {
            SeekBar bar = preview.findViewById(id);
            // Down and up on the last pixel drag each bar to its maximum: parallax ends at 200 and
            // animation at 2.
            touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() - 1);
            touch(bar, MotionEvent.ACTION_UP, bar.getWidth() - 1);
        }
        preview.findViewById(R.id.rotate).performClick();
        preview.findViewById(R.id.zoom).performClick();
        assertEquals(200, ThemeState.settings.getParallaxStrenght());
        assertEquals(2, ThemeState.settings.getAnimStrength());
        assertEquals(0, ThemeState.settings.getParalaxType());
        assertEquals(0, ThemeState.settings.getAnimationType());

        preview.findViewById(R.id.get_for).performClick();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(preview).getResultCode());
        // Robolectric does not deliver results between activities, so the preview's result is
        // handed to the list by hand.
        shadowList.receiveResult(previewIntent, Activity.RESULT_OK, Shadows.shadowOf(preview).getResultIntent());
        assertEquals("Nebula", ((ThemesListObject) ThemeState.settings.getCurrentTheme().first).themeName);

        // The server has a newer version: it is downloaded first, then "set it?" is asked again.
        await(() -> list.downloadTask != null && list.downloadTask.getStatus() == AsyncTask.Status.FINISHED);
        // The stored theme now has the server's version 2, up from the 0 it was installed at.
        assertEquals(2, ThemeStorage.loadRenderObject(app, "nebula.rno").mVersion);
        list.actionDialog.getActionButton(DialogAction.POSITIVE).performClick();
        Intent again = shadowList.getNextStartedActivityForResult().intent;
        // Approving the second preview is what leads on to the picker request.
        shadowList.receiveResult(again, Activity.RESULT_OK, new Intent());

        // Up to date now: the theme is active and saved, and the live-wallpaper picker is asked for.
        Intent[] picker = new Intent[1];
        await(() -> {
            // Drains every started activity and keeps the picker intent, skipping any others
            // started along the way.
            for (Intent i; (i = shadowList.getNextStartedActivity()) != null; )
                if ("android.service.wallpaper.CHANGE_LIVE_WALLPAPER".equals(i.getAction())) picker[0] = i;
            return picker[0] != null;
        });
        // The picker request must name ParallaxWallpaper as the component to install.
        assertEquals("com.mirilor.parallaxlw.ParallaxWallpaper", ((android.content.ComponentName)
                picker[0].getParcelableExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT")).getClassName());
        assertEquals("Nebula", ((ThemesListObject) ThemeStorage.loadSettings(app).getCurrentTheme().first).themeName);
    }
}
