/*
 * Robolectric tests, with native graphics, that walk the make-your-own-wallpaper flow: cropping
 * three layers, per-layer tools in CropResultActivity, naming and saving the theme, listing it in
 * MyList, and the cache clean keeping its files. Other tests share the static helpers. waitFor and
 * drainBackground wait on the main looper and the AsyncTask queue, shows searches the view tree
 * for text, and noBarUp clears the message-bar manager so the next bar shows at once.
 */
package com.mirilor.mywallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.storage.ThemeStorage;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mirilor.mywallpapers.cropper.CropResultActivity;
import com.mirilor.mywallpapers.cropper.CropperMainActivity;
import com.mirilor.objects.MyListObject;
import com.mirilor.parallaxlw.R;
import com.mirilor.special.ClearOldCache;
import com.mirilor.special.opengl.MyGLSurfaceView;
import com.mirilor.special.opengl.ParallaxRenderer;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Making a wallpaper from a picked image, and the cache clean keeping it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MakeWallpaperTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Up to 200 rounds of idling the main looper and sleeping 50 ms, about 10 s in all; the final
     * assert fails the test if done never holds.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Waits for the background tasks queued so far (AsyncTask runs them one after another). */
    static void drainBackground() throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time in queue order, so the latch counts down only
        // after every task queued before it. The main looper is then idled so those tasks' results
        // are delivered.
        AsyncTask.SERIAL_EXECUTOR.execute(latch::countDown);
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        ShadowLooper.idleMainLooper();
    }

    /** Whether a text on screen under v holds text. */
    static boolean shows(View v, String text) {
        // Matches by substring, so a message that embeds a path or a name is still found; the loop
        // condition stops at views that are not groups.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /**
     * Leaves no message bar current, so that the next one shows at once. The bar manager holds a bar
     * queued behind another only weakly until that one has gone, so a GC may drop it; and
     * Robolectric keeps the manager between tests, with a bar whose timeout it has dropped.
     */
    public static void noBarUp() throws ReflectiveOperationException {
        Field manager = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        manager.setAccessible(true);
        // Clearing the static singleton drops any current or queued bar along with it.
        manager.set(null, null);
    }

    private static void confirm(MaterialDialog dialog, String title, String desc) throws ReflectiveOperationException {
        noBarUp();
        ((EditText) dialog.getCustomView().findViewById(R.id.my_title)).setText(title);
        ((EditText) dialog.getCustomView().findViewById(R.id.my_desc)).setText(desc);
        // The positive button runs the dialog's checks; idling the main looper then runs anything
        // they post.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void pickedImageBecomesAListedWallpaperThatTheCacheCleanKeeps() throws Exception {
        // the picked photo: 200x100
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // Written as a PNG into the cache dir; its file URI is handed back as the picker's result.
        File file = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Intent next = new Intent(app, CropperMainActivity.class).putExtra("MODE", 1);
        CropResultActivity preview = null;
        // MODE 1, 2 and 3 are the back, middle and front layers; the loop crops the same photo for
        // each in turn.
        for (int mode = 1; mode <= 3; mode++) {
            CropperMainActivity cropper = Robolectric.buildActivity(CropperMainActivity.class, next).setup().get();
            // The change button starts an image pick, and the test delivers its result by hand
            // with the photo's URI.
            cropper.findViewById(R.id.change).performClick();
            shadowOf(cropper).receiveResult(shadowOf(cropper).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(file)));
            CropImageView view = cropper.findViewById(R.id.cropImageView);
            // Crop is pressed only once the view shows a drawable, since the image loads
            // asynchronously.
            waitFor(() -> view.getDrawable() != null);
            cropper.findViewById(R.id.crop).performClick();
            waitFor(cropper::isFinishing);
            Intent shown = shadowOf(cropper).getNextStartedActivity();
            // The cropper finishes and starts CropResultActivity with the same mode.
            assertEquals(mode, shown.getIntExtra("MODE", 0));
            preview = Robolectric.buildActivity(CropResultActivity.class, shown).setup().get();
            // For the back and middle layers, next_step yields the cropper intent for the
            // following layer; the front layer's preview is kept for the tool and naming checks.
            if (mode < 3) {
                preview.findViewById(R.id.next_step).performClick();
                next = shadowOf(preview).getNextStartedActivity();
            }
        }
        byte[] png = ThemeStorage.loadBytes(app, "my.back");
        Bitmap back = BitmapFactory.decodeByteArray(png, 0, png.length);
        // The 200-pixel-wide photo is expected to be saved as a back layer 2048 pixels wide.
        assertEquals(2048, back.getWidth());

        // a per-layer tool: brightness of the middle layer
        MyGLSurfaceView gl = preview.findViewById(R.id.glcont);
        preview.findViewById(R.id.edit_middle).performClick();
        preview.findViewById(R.id.bright_btn).performClick();
        ((SeekBar) preview.findViewById(R.id.blur_bar)).setProgress(75);
        // Slider progress 75 is expected to give brightness 1.5 at index 1, which is the middle
        // layer selected by edit_middle.
        assertEquals(1.5f, gl.getBright()[1], 0.001f);

        // the finishing dialog stays open on empty fields, then on a name taken (case aside)
        ThemeStorage.writeBytes(app, new byte[1], "taken.rnm");
        preview.findViewById(R.id.next_step).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        confirm(dialog, "", "");
        assertTrue(dialog.isShowing() && shows(dialog.getWindow().getDecorView(), app.getString(R.string.missing_title)));
        confirm(dialog, "Taken", "mine");
        assertTrue(dialog.isShowing() && shows(dialog.getWindow().getDecorView(), app.getString(R.string.theme_exists)));
        // The accepted title "Sky" gives the lowercase file names checked below.
        confirm(dialog, "Sky", "my sky");

        // no GL device draws here: the renderer's frames are driven by hand; the capture frame saves it
        Field f = MyGLSurfaceView.class.getDeclaredField("renderer");
        f.setAccessible(true);
        // The private renderer is read by reflection so that its callbacks can be called directly.
        ParallaxRenderer renderer = (ParallaxRenderer) f.get(gl);
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1080, 1080);
        renderer.onDrawFrame(null);
        // Saving runs on the AsyncTask queue, so the dialog and the files are checked only after
        // that queue drains.
        drainBackground();
        assertFalse(dialog.isShowing());
        for (String name : new String[]{"sky.rnm", "sky.back", "sky.middle", "sky.front"})
            assertTrue(name, ThemeStorage.fileExists(app, name));
        // the captured layers were written before they became the theme's
        assertFalse(ThemeStorage.fileExists(app, "my.back"));

        // After saving, CropResultActivity starts MyList, which shows the new theme as its single
        // row.
        Intent list = shadowOf(preview).getNextStartedActivity();
        assertEquals(MyList.class.getName(), list.getComponent().getClassName());
        MyList my = Robolectric.buildActivity(MyList.class, list).setup().get();
        RecyclerView rows = my.findViewById(R.id.my_ls);
        assertEquals(1, rows.getAdapter().getItemCount());
        MyListObject item = ThemeStorage.loadMyThemesList(app).myThemes.get(0);
        assertEquals("sky.rnm", item.filename);
        assertEquals("Sky", ((TextView) rows.getChildAt(0).findViewById(R.id.my_name)).getText().toString());

        // the cache check offers none of its layers; the clean deletes an orphan layer only
        boolean[] offered = {true, false};
        // offered[0] starts true, so the assertFalse below proves the callback reported false;
        // offered[1] records that the callback ran at all.
        new ClearOldCache().checkIfCacheIsOld(app, found -> { offered[0] = found; offered[1] = true; });
        waitFor(() -> offered[1]);
        assertFalse(offered[0]);
        // old.back belongs to no listed theme, so the clean must remove it while the sky layers
        // stay.
        ThemeStorage.writeBytes(app, new byte[1], "old.back");
        boolean[] done = new boolean[1];
        new ClearOldCache().clear(app, () -> done[0] = true);
        waitFor(() -> done[0]);
        assertFalse(ThemeStorage.fileExists(app, "old.back"));
        assertTrue(ThemeStorage.fileExists(app, "sky.back") && ThemeStorage.fileExists(app, "sky.front"));
    }

    @Test
    public void afterARotationAStorageGrantShowsThePickedImage() throws Exception {
        // MODE 2 opens on the middle layer; recreate checks that the mode survives the activity
        // being rebuilt.
        CropperMainActivity cropper = Robolectric.buildActivity(CropperMainActivity.class,
                new Intent(app, CropperMainActivity.class).putExtra("MODE", 2)).setup().recreate().get();
        assertTrue(shows(cropper.getWindow().getDecorView(), app.getString(R.string.middle_layer)));
        cropper.findViewById(R.id.rotate).performClick();
        // the picked file can be read only once the permission is granted
        File file = new File(app.getCacheDir(), "later.png");
        cropper.findViewById(R.id.change).performClick();
        shadowOf(cropper).receiveResult(shadowOf(cropper).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
        // The file is written only after the pick result arrives, so the image can load only at
        // the later grant.
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Grant result 0 is PackageManager.PERMISSION_GRANTED; this grant must trigger loading the
        // picked file.
        cropper.onRequestPermissionsResult(201, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{0});
        CropImageView view = cropper.findViewById(R.id.cropImageView);
        waitFor(() -> view.getDrawable() != null);
    }

    @Test
    public void eachLayersRotateBarShowsAndKeepsThatLayersRotation() {
        CropResultActivity preview = Robolectric.buildActivity(CropResultActivity.class,
                new Intent(app, CropResultActivity.class).putExtra("MODE", 3)).setup().get();
        MyGLSurfaceView gl = preview.findViewById(R.id.glcont);
        SeekBar bar = preview.findViewById(R.id.blur_bar);
        preview.findViewById(R.id.rot_btn).performClick();
        bar.setProgress(75); // the back layer
        preview.findViewById(R.id.edit_middle).performClick();
        // Rotate progress is kept per layer, and a layer not yet changed shows 50.
        assertEquals(50, bar.getProgress());
        bar.setProgress(40);
        preview.findViewById(R.id.edit_front).performClick();
        assertEquals(50, bar.getProgress());
        // The front layer was never changed, so its rotation is 0 at the neutral progress of 50.
        assertEquals(0f, gl.getFrontRot(), 0.001f);
        preview.findViewById(R.id.edit_middle).performClick();
        // Going back to a layer restores the progress it was left at.
        assertEquals(40, bar.getProgress());
        preview.findViewById(R.id.edit_back).performClick();
        assertEquals(75, bar.getProgress());
    }

    /** Two fingers about (300, 300) put down 100 px closer than span a, spread to a (the pinch starts), then to b. */
    private static void pinch(View v, float a, float b) {
        // Puts pointer index 1 into the action bits, so the pointer-down and pointer-up events
        // refer to the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | second, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | second, MotionEvent.ACTION_UP};
        // Worked example for a 400 and b 800: the fingers go down 300 apart at x 150 and 450, move
        // to 400 apart, which starts the pinch, then move to 800, so the scale doubles.
        float[] spans = {a - 100, a - 100, a, b, b, b};
        for (int i = 0; i < actions.length; i++) {
            // The first and last events carry only the first finger.
            int n = i == 0 || i == 5 ? 1 : 2;
            MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
            MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
            for (int p = 0; p < n; p++) {
                ids[p] = new MotionEvent.PointerProperties();
                ids[p].id = p;
                at[p] = new MotionEvent.PointerCoords();
                // The fingers sit symmetrically about x 300 on the line y 300, one span apart.
                at[p].x = 300 + (p == 0 ? -1 : 1) * spans[i] / 2;
                at[p].y = 300;
            }
            // Down time 0, unit precision, and zero for meta state, buttons, device, edge flags,
            // source and flags.
            v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), actions[i], n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    @Test
    public void glViewDrawsAgainAfterAPauseAndPinchesEachLayerFromItsOwnScale() throws Exception {
        CropResultActivity preview = Robolectric.buildActivity(CropResultActivity.class,
                new Intent(app, CropResultActivity.class).putExtra("MODE", 3)).setup().get();
        MyGLSurfaceView gl = preview.findViewById(R.id.glcont);
        // the system sizes the surface; a dialog then covers the screen a moment, and frames are
        // asked for again
        gl.surfaceChanged(gl.getHolder(), 0, 600, 600);
        gl.onPause();
        gl.onResume();
        Object glThread = ReflectionHelpers.getField(gl, "mGLThread");
        // The render-request flag is cleared by hand; after 200 ms it must be set again, which
        // shows the view keeps asking for frames after the resume.
        ReflectionHelpers.setField(glThread, "mRequestRender", false);
        Thread.sleep(200);
        assertTrue(ReflectionHelpers.<Boolean>getField(glThread, "mRequestRender"));
        gl.stopTimer();

        // the back layer pinched to twice its size, then the middle one a little
        float[] scale = ReflectionHelpers.getField(ReflectionHelpers.getField(gl, "renderer"), "scale");
        // scale is the renderer's live array, so it reflects the pinches. Going from 400 to 800
        // doubles the back layer to 2, and going from 400 to 440 takes the middle layer from its
        // own 1 to 1.1, not from the back layer's 2.
        pinch(gl, 400, 800);
        preview.findViewById(R.id.edit_middle).performClick();
        pinch(gl, 400, 440);
        assertEquals(2f, scale[0], 0.001f);
        assertEquals(1.1f, scale[1], 0.001f);
    }
}
