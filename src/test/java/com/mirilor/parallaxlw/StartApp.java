package com.mirilor.parallaxlw;

import android.app.WallpaperColors;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Binder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.service.wallpaper.IWallpaperConnection;
import android.service.wallpaper.IWallpaperEngine;
import android.service.wallpaper.IWallpaperService;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.storage.ThemeState;

import com.google.firebase.provider.FirebaseInitProvider;
import com.mirilor.objects.MyPair;
import com.mirilor.objects.ThemesListObject;
import com.mirilor.wallpaper.ThemesList3DMOBI;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start (README: bash run), not a test: does the host's part. The app is created, the launcher
 * activity opened and left to load from the content stand-in, the wallpaper engine bound and made
 * visible; what the screen shows is printed and drawn to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        ThemesList3DMOBI activity = Robolectric.buildActivity(ThemesList3DMOBI.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.themes_ls);
        for (int i = 0; i < 100 && (grid.getAdapter().getItemCount() == 0 || grid.getChildCount() == 0); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        for (int i = 0; i < grid.getChildCount(); i++) {
            System.out.println("Theme on screen: " + ((TextView) grid.getChildAt(i).findViewById(R.id.theme_title)).getText());
        }

        // The system binds the wallpaper service, attaches an engine and shows it.
        ParallaxWallpaper service = Robolectric.buildService(ParallaxWallpaper.class).create().get();
        IWallpaperEngine[] attached = new IWallpaperEngine[1];
        IWallpaperService.Stub.asInterface(service.onBind(new Intent(WallpaperService.SERVICE_INTERFACE)))
                .attach(new IWallpaperConnection.Stub() {
                    public void attachEngine(IWallpaperEngine e, int displayId) { attached[0] = e; }
                    public void engineShown(IWallpaperEngine e) {}
                    public ParcelFileDescriptor setWallpaper(String name) { return null; }
                    public void onWallpaperColorsChanged(WallpaperColors c, int d) {}
                    public void onLocalWallpaperColorsChanged(RectF a, WallpaperColors c, int d) {}
                }, new Binder(), WindowManager.LayoutParams.TYPE_WALLPAPER, false, 1080, 1920, new Rect(), Display.DEFAULT_DISPLAY, 1, null);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ParallaxWallpaper.ParallaxEngine engine = ReflectionHelpers.getField(attached[0], "mEngine");
        engine.onVisibilityChanged(true);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        MyPair current = ThemeState.settings.getCurrentTheme();
        Object active = current == null ? null : current.first;
        System.out.println("Wallpaper engine visible, active theme: "
                + (active instanceof ThemesListObject ? ((ThemesListObject) active).themeName : active == null ? "none" : active));

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
