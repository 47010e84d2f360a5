/*
 * Runs the app as a host would and reports what it shows, without assertions. It starts the
 * providers and opens ThemesList3DMOBI. It idles the main looper until the theme grid has items
 * and laid-out rows, then prints the titles on screen. Next it shows the wallpaper engine through
 * ParallaxWallpaperTest.showEngine and prints the active theme. Finally it draws the activity's
 * window into a PNG. Native graphics mode lets the canvas produce real pixels.
 */
package com.mirilor.parallaxlw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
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
        // Waits up to 100 rounds of 100 ms, about 10 s, and carries on either way, so an empty
        // grid simply prints no titles.
        for (int i = 0; i < 100 && (grid.getAdapter().getItemCount() == 0 || grid.getChildCount() == 0); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        for (int i = 0; i < grid.getChildCount(); i++) {
            System.out.println("Theme on screen: " + ((TextView) grid.getChildAt(i).findViewById(R.id.theme_title)).getText());
        }

        // The system binds the wallpaper service, attaches an engine and shows it.
        ParallaxWallpaperTest.showEngine();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        MyPair current = ThemeState.settings.getCurrentTheme();
        // With no current theme this prints "none"; an active value that is not a list entry is
        // printed with its toString.
        Object active = current == null ? null : current.first;
        System.out.println("Wallpaper engine visible, active theme: "
                + (active instanceof ThemesListObject ? ((ThemesListObject) active).themeName : active == null ? "none" : active));

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size; a zero width or height would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, so the target directory must
        // already exist there.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
