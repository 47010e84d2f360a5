/*
 * Stand-in for CropImageView of the image-cropping library com.theartofdev.edmodo.cropper, which is
 * not served to this build. Written from this app's calls only (CropFragment, CropSavedListener):
 * it loads the image from its Uri in the background, shows it, rotates and flips it, and crops the
 * largest centred window of the fixed aspect ratio into a Bitmap, reporting through the listeners on
 * the main thread. The crop window is not moved or resized by touch.
 */
package com.theartofdev.edmodo.cropper;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class CropImageView extends ImageView {

    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    /**
     * The outcome of a crop: the cropped bitmap or the error, the sample size the image was loaded
     * with, and the Uri of the cropped image when it was written to one (null for a Bitmap crop).
     */
    public static class CropResult {
        private final Bitmap bitmap;
        private final Uri uri;
        private final Exception error;
        private final int sampleSize;

        CropResult(Bitmap bitmap, Uri uri, Exception error, int sampleSize) {
            this.bitmap = bitmap;
            this.uri = uri;
            this.error = error;
            this.sampleSize = sampleSize;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }

        public int getSampleSize() {
            return sampleSize;
        }
    }

    /**
     * Images are subsampled by powers of two while both sides stay at least this long.
     */
    private static final int MIN_SIDE = 2048;

    private Bitmap bitmap;
    private int sampleSize = 1;
    private int aspectX = 1;
    private int aspectY = 1;
    private boolean fixedAspectRatio;
    private boolean multiTouchEnabled;
    private OnSetImageUriCompleteListener setImageListener;
    private OnCropImageCompleteListener cropListener;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setAspectRatio(int x, int y) {
        // The library's setAspectRatio also turns the fixed ratio on and rejects values of zero or
        // less; here the values are only stored, and cropRect falls back to the whole image for
        // such values.
        aspectX = x;
        aspectY = y;
    }

    /**
     * With a fixed ratio the crop window is the largest centred aspectX:aspectY window; without
     * one it is the whole image.
     */
    public void setFixedAspectRatio(boolean fixed) {
        fixedAspectRatio = fixed;
    }

    /**
     * Kept only: this stand-in has no touch gestures on the crop window.
     */
    public void setMultiTouchEnabled(boolean enabled) {
        multiTouchEnabled = enabled;
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        setImageListener = listener;
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        cropListener = listener;
    }

    public void setImageUriAsync(Uri uri) {
        new LoadTask(this, getContext().getContentResolver(), uri).execute();
    }

    public void getCroppedImageAsync() {
        // The library throws when no crop listener is set and starts no crop when no image is
        // shown; here both go ahead, and a missing image comes back to the listener as a
        // CropResult error.
        new CropTask(this, bitmap, bitmap == null ? null : cropRect(bitmap), sampleSize).execute();
    }

    public void rotateImage(int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        transform(matrix);
    }

    public void flipImageHorizontally() {
        Matrix matrix = new Matrix();
        matrix.postScale(-1, 1);
        transform(matrix);
    }

    public void flipImageVertically() {
        Matrix matrix = new Matrix();
        matrix.postScale(1, -1);
        transform(matrix);
    }

    /**
     * The shown bitmap is replaced, never changed, so a crop running in the background keeps a
     * consistent image.
     */
    private void transform(Matrix matrix) {
        if (bitmap == null) return;
        showBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
    }

    private void showBitmap(Bitmap b) {
        bitmap = b;
        setImageBitmap(b);
    }

    private Rect cropRect(Bitmap b) {
        int w = b.getWidth();
        int h = b.getHeight();
        if (!fixedAspectRatio || aspectX <= 0 || aspectY <= 0) return new Rect(0, 0, w, h);
        int cw = w;
        int ch = (int) ((long) w * aspectY / aspectX);
        if (ch > h) {
            ch = h;
            cw = (int) ((long) h * aspectX / aspectY);
        }
        int left = (w - cw) / 2;
        int top = (h - ch) / 2;
        return new Rect(left, top, left + cw, top + ch);
    }

    private static final class LoadTask extends AsyncTask<Void, Void, Exception> {
        private final WeakReference<CropImageView> viewRef;
        private final ContentResolver resolver;
        private final Uri uri;
        private Bitmap loaded;
        private int loadedSampleSize = 1;

        LoadTask(CropImageView view, ContentResolver resolver, Uri uri) {
            viewRef = new WeakReference<>(view);
            this.resolver = resolver;
            this.uri = uri;
        }

        @Override
        protected Exception doInBackground(Void... voids) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                decode(options);
                while (options.outWidth / (loadedSampleSize * 2) >= MIN_SIDE
                        && options.outHeight / (loadedSampleSize * 2) >= MIN_SIDE) {
                    loadedSampleSize *= 2;
                }
                options = new BitmapFactory.Options();
                options.inSampleSize = loadedSampleSize;
                // Unlike the library, which turns the decoded image by its EXIF orientation, this
                // shows it as stored.
                loaded = decode(options);
                if (loaded == null) throw new IOException("Cannot decode image: " + uri);
                return null;
            } catch (Exception e) {
                return e;
            }
        }

        private Bitmap decode(BitmapFactory.Options options) throws IOException {
            InputStream in = resolver.openInputStream(uri);
            if (in == null) throw new IOException("Cannot open image: " + uri);
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        }

        @Override
        protected void onPostExecute(Exception error) {
            CropImageView view = viewRef.get();
            if (view == null) return;
            if (error == null) {
                view.sampleSize = loadedSampleSize;
                view.showBitmap(loaded);
            }
            if (view.setImageListener != null) view.setImageListener.onSetImageUriComplete(view, uri, error);
        }
    }

    private static final class CropTask extends AsyncTask<Void, Void, CropResult> {
        private final WeakReference<CropImageView> viewRef;
        private final Bitmap source;
        private final Rect rect;
        private final int sourceSampleSize;

        CropTask(CropImageView view, Bitmap source, Rect rect, int sourceSampleSize) {
            viewRef = new WeakReference<>(view);
            this.source = source;
            this.rect = rect;
            this.sourceSampleSize = sourceSampleSize;
        }

        @Override
        protected CropResult doInBackground(Void... voids) {
            try {
                if (source == null) throw new IllegalStateException("No image loaded");
                // The library re-reads a subsampled image from its Uri to crop it at full size;
                // this crops the subsampled bitmap, so the result is smaller by the sample size
                // reported with it.
                Bitmap cropped = Bitmap.createBitmap(source, rect.left, rect.top, rect.width(), rect.height());
                return new CropResult(cropped, null, null, sourceSampleSize);
            } catch (Exception e) {
                return new CropResult(null, null, e, sourceSampleSize);
            }
        }

        @Override
        protected void onPostExecute(CropResult result) {
            CropImageView view = viewRef.get();
            if (view != null && view.cropListener != null) view.cropListener.onCropImageComplete(view, result);
        }
    }
}
