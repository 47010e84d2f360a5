/*
 * Robolectric tests for ThemeStorage fallbacks and for moving old Base64 layers out of render
 * objects into separate files. The first test checks that an unreadable list loads as empty and
 * that the move happens only once. The second checks that a failed layer write leaves the stored
 * object as it was, so the move can run again later.
 */
package app.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import com.mirilor.objects.RenderObject;
import com.mirilor.objects.ThemesListObject;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The storage rules the catalogue and the theme loaders rest on. */
@RunWith(RobolectricTestRunner.class)
public class ThemeStorageTest {

    @Test
    public void unreadableListFallsBackAndOldObjectMovesItsLayersOutOnce() {
        Application app = RuntimeEnvironment.getApplication();
        ThemeStorage.saveBytes(app, new byte[]{1, 2}, "wplst.lst"); // not a list
        // Two bytes are not a valid list, so loading yields an empty list rather than failing.
        assertTrue(ThemeStorage.loadThemesList(app).myThemes.isEmpty());

        // an object of the old format carries its layers as Base64
        RenderObject old = new RenderObject();
        old.backLayerImg = Base64.encodeToString(new byte[]{1}, Base64.NO_WRAP);
        old.middleLayerImg = Base64.encodeToString(new byte[]{2}, Base64.NO_WRAP);
        old.frontLayerImg = "";
        ThemeStorage.saveThemeObject(app, old, "sea.rno");
        RenderObject loaded = ThemeStorage.loadRenderObject(app, "sea.rno");
        // Loading moved each non-empty Base64 layer into its own file, here sea_back.webp and
        // sea_middle.webp, and emptied the field.
        assertEquals("", loaded.backLayerImg);
        assertArrayEquals(new byte[]{1}, ThemeStorage.loadBytes(app, "sea_back.webp"));
        assertArrayEquals(new byte[]{2}, ThemeStorage.loadBytes(app, "sea_middle.webp"));
        // The front layer was empty, so no sea_front.webp was written and the theme counts as
        // missing.
        assertEquals(ThemesListObject.Status.MISSING, ThemeStorage.getThemeStatus(app, "sea.rno"));

        // the rewritten object loads again and leaves the layer files alone
        ThemeStorage.saveBytes(app, new byte[]{9}, "sea_back.webp");
        ThemeStorage.saveBytes(app, new byte[]{3}, "sea_front.webp");
        assertEquals("", ThemeStorage.loadRenderObject(app, "sea.rno").middleLayerImg);
        // The back file keeps the 9 written after the move, so the second load did not decode
        // Base64 again; with sea_front.webp present, the status turns installed.
        assertArrayEquals(new byte[]{9}, ThemeStorage.loadBytes(app, "sea_back.webp"));
        assertEquals(ThemesListObject.Status.INSTALLED, ThemeStorage.getThemeStatus(app, "sea.rno"));
    }

    @Test
    public void layerThatCannotBeWrittenLeavesTheOldObjectWhole() {
        Application app = RuntimeEnvironment.getApplication();
        RenderObject old = new RenderObject();
        old.backLayerImg = "";
        old.middleLayerImg = Base64.encodeToString(new byte[]{2}, Base64.NO_WRAP);
        old.frontLayerImg = "";
        File[] blocked = {new File(app.getFilesDir(), "lake_middle.webp"), new File(app.getFilesDir(), "lake.middle")};
        ThemeStorage.saveThemeObject(app, old, "lake.rno");
        ThemeStorage.saveThemeObjectSecure(app, old, "lake.rnm");
        // A directory at a layer's path makes the file write there fail, for both the .rno naming
        // and the secure .rnm naming.
        for (File f : blocked) assertTrue(f.mkdir()); // e.g. storage full: the layer write fails
        assertNull(ThemeStorage.loadRenderObject(app, "lake.rno"));
        assertNull(ThemeStorage.loadThemeObject(app, "lake.rnm"));

        for (File f : blocked) assertTrue(f.delete());
        // With the paths free again, these loads run the move that failed before, which shows the
        // objects were not rewritten with empty fields.
        ThemeStorage.loadRenderObject(app, "lake.rno");
        ThemeStorage.loadThemeObject(app, "lake.rnm");
        assertArrayEquals(new byte[]{2}, ThemeStorage.loadBytes(app, "lake_middle.webp"));
        assertArrayEquals(new byte[]{2}, ThemeStorage.loadBytes(app, "lake.middle"));
    }
}
