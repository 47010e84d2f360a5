/*
 * A Robolectric test that stores one made wallpaper (its render object, three 8-by-8 PNG layers
 * and a list entry), then drives MyList through set, export, delete and new. Each step reads back
 * its effect on storage, broadcasts, started activities, message bars or the row adapter. The row
 * view found at the start is reused for set, export and delete.
 */
package com.mirilor.mywallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.storage.ThemeState;
import app.storage.ThemeStorage;
import com.mirilor.mywallpapers.cropper.CropperMainActivity;
import com.mirilor.objects.MyListObject;
import com.mirilor.objects.MyThemesList;
import com.mirilor.objects.RenderObject;
import com.mirilor.objects.SettingsObject;
import com.mirilor.parallaxlw.R;
import com.mirilor.wallpaper.ThemeLoadTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The user's own wallpapers: set, export, delete, and a new one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyListTest {

    @Test
    public void setExportDeleteAndStartANewWallpaper() throws Exception {
        // a wallpaper made before: its render object, its three layers and its list entry
        Application app = RuntimeEnvironment.getApplication();
        RenderObject made = new RenderObject(null);
        made.themeName = "Sea";
        ThemeStorage.saveThemeObjectSecure(app, made, "sea.rnm");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String[] layers = {"back", "middle", "front"};
        // The layers use the name-dot-layer naming, as in sea.back, which delete is expected to
        // remove.
        for (String layer : layers) ThemeStorage.writeBytes(app, png.toByteArray(), "sea." + layer);
        MyThemesList list = new MyThemesList(null);
        list.myThemes.add(new MyListObject(null, "sea.rnm", "Sea", "calm", false));
        ThemeStorage.saveMyThemesList(app, list);

        MyList my = Robolectric.buildActivity(MyList.class).setup().get();
        RecyclerView rows = my.findViewById(R.id.my_ls);
        // Only the first row exists, since the list holds one entry.
        View row = rows.getChildAt(0);

        // set: the active theme, saved and broadcast, the live-wallpaper picker asked; ThemeLoadTask loads it
        row.findViewById(R.id.my_set).performClick();
        assertEquals(SettingsObject.ThemeType.MY_THEME, ThemeStorage.loadSettings(app).getThemeType());
        assertEquals("com.mirilor.wallpaper.change.theme", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, shadowOf(my).getNextStartedActivity().getAction());
        ThemeLoadTask.ThemeLoadResult[] loaded = new ThemeLoadTask.ThemeLoadResult[1];
        // get blocks until the background load ends; idling the main looper then delivers the
        // result to the callback.
        new ThemeLoadTask(app, result -> loaded[0] = result).execute(ThemeState.settings).get();
        ShadowLooper.idleMainLooper();
        assertEquals("Sea", loaded[0].renderObject.themeName);
        // The load resolves the active theme to the list entry with file name sea.rnm.
        assertEquals("sea.rnm", ((MyListObject) loaded[0].theme).filename);

        // export: refused with the reason while storage is out; else the three layers as PNG files
        // in the external storage root, their paths reported
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Cleared before each export so that its bar is shown at once and can be found.
        MakeWallpaperTest.noBarUp();
        row.findViewById(R.id.my_export).performClick();
        // Export writes on the AsyncTask queue, so the bar is checked after that queue drains.
        MakeWallpaperTest.drainBackground();
        View screen = my.getWindow().getDecorView();
        assertTrue(MakeWallpaperTest.shows(screen, "Cannot access External Storage"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MakeWallpaperTest.noBarUp();
        row.findViewById(R.id.my_export).performClick();
        MakeWallpaperTest.drainBackground();
        // The message holds the exported paths; the front path is checked here, then each file
        // must decode at width 8.
        assertTrue(MakeWallpaperTest.shows(screen, new File(Environment.getExternalStorageDirectory(), "sea_front.png").getPath()));
        for (String layer : layers) {
            byte[] out = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "sea_" + layer + ".png").toPath());
            assertEquals(8, BitmapFactory.decodeByteArray(out, 0, out.length).getWidth());
        }

        // delete, confirmed: its files and its entry are gone
        row.findViewById(R.id.my_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the confirmed delete finish before the files, the list and the adapter are
        // checked.
        ShadowLooper.idleMainLooper();
        for (String name : new String[]{"sea.rnm", "sea.back", "sea.middle", "sea.front"})
            assertFalse(name, ThemeStorage.fileExists(app, name));
        assertTrue(ThemeStorage.loadMyThemesList(app).myThemes.isEmpty());
        // The open list's adapter drops the row too, not only the stored list.
        assertEquals(0, rows.getAdapter().getItemCount());

        // new: the cropper starts on the back layer with no render object left over
        ThemeState.currentObject = made;
        // currentObject was set just before, so the null after the click shows that new clears it;
        // MODE 1 is the back layer.
        my.findViewById(R.id.my_new).performClick();
        Intent crop = shadowOf(my).getNextStartedActivity();
        assertEquals(CropperMainActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(1, crop.getIntExtra("MODE", 0));
        assertNull(ThemeState.currentObject);
    }
}
