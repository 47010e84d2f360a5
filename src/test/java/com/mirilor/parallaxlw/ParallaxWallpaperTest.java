/*
 * Drives the live wallpaper engine through the system's steps and checks what it draws. storeTheme
 * writes a theme's .rno object and three layer images to storage. showEngine binds the service
 * through its binder interface, attaches an engine and marks it visible. The tests then call the
 * renderer's GL callbacks by hand and read its model matrices. Besides the drawn layers they cover
 * sensor parallax, the theme-change broadcast, the daily auto-change, RandomThemeTask reaching
 * every stored theme, and gyroscope recalibration.
 */
package com.mirilor.parallaxlw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.Looper;
import android.service.wallpaper.IWallpaperConnection;
import android.service.wallpaper.IWallpaperEngine;
import android.service.wallpaper.IWallpaperService;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.WindowManager;

import app.parallax.render.ThemeRenderer;
import app.storage.ThemeState;
import app.storage.ThemeStorage;

import com.mirilor.notifications.RandomThemeTask;
import com.mirilor.objects.AllThemesList;
import com.mirilor.objects.RenderObject;
import com.mirilor.objects.ThemesListObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import sensors.orientation.GyroscopeProvider;
import sensors.orientation.OrientationAngles;

/** The live wallpaper engine, attached and made visible as the system would. */
@RunWith(RobolectricTestRunner.class)
public class ParallaxWallpaperTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** A list theme stored as a download leaves it: .rno plus three layers of the given size. */
    public static ThemesListObject storeTheme(Context c, String name, int idx, float[] gyro, int w, int h) throws Exception {
        RenderObject ro = new RenderObject();
        ro.backLayerImg = ro.middleLayerImg = ro.frontLayerImg = "";
        ro.themeName = name;
        ro.gyro = gyro;
        // The file name is the lowercased theme name, so "Sky" becomes sky.rno, with
        // sky_back.webp, sky_middle.webp and sky_front.webp beside it.
        String file = name.toLowerCase() + ".rno";
        ThemeStorage.saveThemeObject(c, ro, file);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Each layer holds the PNG bytes of a blank w by h image under a .webp name; only its size
        // matters here, as it sets the aspect ratio the renderer scales by.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", png);
        for (String layer : new String[]{"_back.webp", "_middle.webp", "_front.webp"})
            ThemeStorage.saveBytes(c, png.toByteArray(), file.replace(".rno", layer));
        // The list entry points at the .rno file just written and carries the given idx.
        return new ThemesListObject(file, name + "_big.webp", name, "", 1, "", idx, 0, false, 0, 1);
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The system binds the service, attaches an engine (onCreate) and shows it. */
    static ParallaxWallpaper.ParallaxEngine showEngine() throws Exception {
        ParallaxWallpaper service = Robolectric.buildService(ParallaxWallpaper.class).create().get();
        IWallpaperEngine[] attached = new IWallpaperEngine[1];
        // The connection stub keeps only what attachEngine hands back; the 1080 by 1920 size
        // matches the surface size the tests later give onSurfaceChanged.
        IWallpaperService.Stub.asInterface(service.onBind(new Intent(WallpaperService.SERVICE_INTERFACE)))
                .attach(new IWallpaperConnection.Stub() {
                    public void attachEngine(IWallpaperEngine e, int displayId) { attached[0] = e; }
                    public void engineShown(IWallpaperEngine e) {}
                    public android.os.ParcelFileDescriptor setWallpaper(String name) { return null; }
                    public void onWallpaperColorsChanged(android.app.WallpaperColors c, int d) {}
                    public void onLocalWallpaperColorsChanged(android.graphics.RectF a, android.app.WallpaperColors c, int d) {}
                }, new Binder(), WindowManager.LayoutParams.TYPE_WALLPAPER, false, 1080, 1920, new Rect(), Display.DEFAULT_DISPLAY, 1, null);
        // Lets the engine creation posted to the main looper run before the engine is read.
        idle();
        // The engine sits in a private field of the wrapper the service returned, so it is read by
        // reflection.
        ParallaxWallpaper.ParallaxEngine engine = ReflectionHelpers.getField(attached[0], "mEngine");
        // Robolectric's display has no committed power state, so the engine never reports itself
        // visible: this does what reportVisibility would.
        engine.onVisibilityChanged(true);
        return engine;
    }

    @Test
    public void visibleEngineDrawsTheActiveThemeMovedBySensorAndReloadsAndAutoChanges() throws Exception {
        // Sky's layers are 2:1 and Sea's 1:2, so the x to y scale ratio of the back layer shows
        // which theme is being drawn.
        ThemesListObject sky = storeTheme(app, "Sky", 1, new float[]{0.4f, 0.2f, 0.1f}, 200, 100);
        ThemesListObject sea = storeTheme(app, "Sea", 2, new float[]{0.5f, 0.25f, 0.05f}, 100, 200);
        AllThemesList list = new AllThemesList(null);
        list.myThemes.add(sky);
        list.myThemes.add(sea);
        ThemeStorage.saveThemesList(app, list);
        ThemeState.settings.setActiveTheme(sky, null, app);
        ThemeState.settings.setParallaxStrenght(90);
        ThemeState.settings.setAnimStrength(0); // no drift: layers rest unless tilted
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Only an accelerometer is registered, so the single listener checked below must be on it.
        Shadows.shadowOf(sm).addSensor(accelerometer);

        ParallaxWallpaper.ParallaxEngine engine = showEngine();
        assertEquals(1, Shadows.shadowOf(sm).getListeners().size()); // no gyroscope: the accelerometer

        ThemeRenderer r = engine.renderer;
        r.onSurfaceCreated(null, null);
        r.onSurfaceChanged(null, 1080, 1920);
        // No frame timer runs before the first frame is drawn.
        assertNull(engine.frameTimer);
        // The sensor's first angles are read after its 15 ms cache: at rest, the tilt's reference.
        Thread.sleep(20);
        r.onDrawFrame(null);
        // The stored layers (2:1) are loaded and the renderer reported ready: frames are requested.
        float[] back = r.modelMatrices[0];
        // back[0] over back[5] is the x over y scale, 2 for Sky's 200 by 100 layers; back[12] is
        // the x translation, 0 while untilted.
        assertEquals(2f, back[0] / back[5], 1e-4f);
        assertEquals(0f, back[12], 0f);
        assertNotNull(engine.frameTimer);
        Object glThread = ReflectionHelpers.getField(engine.glView, "mGLThread");
        // The render request is cleared by hand and then polled for up to 1 s. The check passes
        // only if the frame timer asks for a new frame after the first one.
        ReflectionHelpers.setField(glThread, "mRequestRender", false);
        for (int i = 0; i < 100 && !(boolean) ReflectionHelpers.getField(glThread, "mRequestRender"); i++)
            Thread.sleep(10);
        assertTrue(ReflectionHelpers.<Boolean>getField(glThread, "mRequestRender"));

        // A tilt moves each layer by angle x strength x its factor; no strength, no move.
        Shadows.shadowOf(sm).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{3f, 0f, 9f}).build());
        Thread.sleep(20);
        r.onDrawFrame(null);
        // The scaled strength is 90 / 9000 = 0.01 and Sky's back factor is 0.4, so dividing the
        // translation recovers the angle. For example, a 10 degree tilt would move the layers by
        // 0.04, 0.02 and 0.01.
        float angle = r.modelMatrices[0][12] / (0.01f * 0.4f);
        assertTrue(angle > 0 && angle <= 45);
        assertEquals(angle * 0.01f * 0.2f, r.modelMatrices[1][12], 1e-5f);
        assertEquals(angle * 0.01f * 0.1f, r.modelMatrices[2][12], 1e-5f);
        ThemeState.settings.setParallaxStrenght(0);
        // With strength 0 the very next frame puts the translation back to 0, with no reload
        // needed.
        r.onDrawFrame(null);
        assertEquals(0f, r.modelMatrices[0][12], 0f);

        // The theme-change broadcast has the next frame load the newly active theme (1:2).
        ThemeState.settings.setActiveTheme(sea, null, app);
        app.sendBroadcast(new Intent("com.mirilor.wallpaper.change.theme"));
        // Delivers the broadcast; the following onDrawFrame is the frame that loads Sea.
        idle();
        r.onDrawFrame(null);
        assertEquals(0.5f, r.modelMatrices[0][0] / r.modelMatrices[0][5], 1e-4f);

        // With auto-change on, showing the engine a day later sets a random stored theme.
        ThemeState.settings.setAutoChange(true);
        // One millisecond more than a day, so the elapsed time is past a full day.
        long dayAgo = System.currentTimeMillis() - 86400001L;
        engine.lastAutoChangeTime = dayAgo;
        // Hiding and showing the engine again is what makes it check the auto-change time.
        engine.onVisibilityChanged(false);
        engine.onVisibilityChanged(true);
        // lastAutoChangeTime changes once the random pick has finished; the loop polls for up to 5
        // s.
        for (int i = 0; i < 100 && engine.lastAutoChangeTime == dayAgo; i++) {
            Thread.sleep(50);
            idle();
        }
        assertNotEquals(dayAgo, engine.lastAutoChangeTime);
        Object current = ThemeState.settings.getCurrentTheme().first;
        // The current theme must be a new object and not the one passed to setActiveTheme;
        // comparing names with the reloaded settings then shows the pick was also saved.
        assertNotSame(sea, current);
        String name = ((ThemesListObject) current).themeName;
        assertEquals(name, ((ThemesListObject) ThemeStorage.loadSettings(app).getCurrentTheme().first).themeName);
        engine.onVisibilityChanged(false);
        // Hiding the engine stops its frame timer.
        assertNull(engine.frameTimer);
    }

    @Test
    public void autoChangeCanPickEveryStoredTheme() throws Exception {
        AllThemesList list = new AllThemesList(null);
        list.myThemes.add(storeTheme(app, "Dune", 1, new float[]{0.4f, 0.2f, 0.1f}, 2, 2));
        list.myThemes.add(storeTheme(app, "Moor", 2, new float[]{0.4f, 0.2f, 0.1f}, 2, 2));
        ThemeStorage.saveThemesList(app, list);
        Set<String> picked = new HashSet<>();
        // With two themes, an even pick would miss one of them in 30 draws with chance 2 ×
        // (1/2)^30, about 1.9e-9.
        for (int i = 0; i < 30; i++)
            picked.add(new RandomThemeTask(app, null).execute().get(10, TimeUnit.SECONDS).themeName);
        assertEquals(Set.of("Dune", "Moor"), picked);
    }

    @Test
    public void gyroscopeRecalibrationTakesTheCurrentTiltAsZero() {
        Sensor gyro = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        GyroscopeProvider sensor = new GyroscopeProvider((SensorManager) app.getSystemService(Context.SENSOR_SERVICE), app);
        // The first event, at 1 ns, gives the reference time and no rotation.
        sensor.onSensorChanged(SensorEventBuilder.newBuilder(gyro, new float[]{0f, 0f, 0f}).setTimestamp(1).build());
        sensor.getOrientationAngles(false, false);
        // turned about x at 1 rad/s for 0.1 s
        sensor.onSensorChanged(SensorEventBuilder.newBuilder(gyro, new float[]{1f, 0f, 0f}).setTimestamp(100_000_001).build());
        assertNotEquals(0f, sensor.getOrientationAngles(false, false).getPitch(), 1f);
        // With true as the first argument, the current tilt becomes the new zero, so pitch and
        // roll both read exactly 0.
        OrientationAngles angles = sensor.getOrientationAngles(true, false);
        assertEquals(0f, angles.getPitch(), 0f);
        assertEquals(0f, angles.getRoll(), 0f);
    }
}
