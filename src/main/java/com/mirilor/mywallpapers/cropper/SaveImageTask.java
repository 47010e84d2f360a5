/*
 * Background task that encodes a bitmap as PNG, writes the bytes through ThemeStorage under the
 * file name given to execute, and reports success to a callback on the main thread. The callback
 * runs only while the activity is still reachable, not destroyed and not finishing; otherwise the
 * result is dropped without notice.
 */
package com.mirilor.mywallpapers.cropper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;

import app.storage.ThemeStorage;

public class SaveImageTask extends AsyncTask<String, Void, Boolean> {
    /**
     * Weak references keep the task from holding the activity or context alive while it runs. The
     * bitmap is held strongly: often nothing else holds it until it is written.
     */
    private final WeakReference<Context> contextRef;
    private final WeakReference<Activity> activityRef;
    private final Bitmap bitmap;
    private final SaveCallback callback;

    public SaveImageTask(Activity activityIn, Context contextIn, Bitmap bitmapIn, SaveCallback callbackIn) {
        contextRef = new WeakReference<>(contextIn);
        activityRef = new WeakReference<>(activityIn);
        bitmap = bitmapIn;
        callback = callbackIn;
    }

    /**
     * Receives true when ThemeStorage reports a successful write, and false when the write fails
     * or any exception occurs.
     */
    public static interface SaveCallback {
        public void onResult(boolean success);
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // Each check reads the weak reference again; the callback is skipped once the activity is
        // gone, destroyed or finishing.
        if(activityRef.get() == null) {
            return ;
        }

        if(activityRef.get().isDestroyed()) {
            return ;
        }

        if(activityRef.get().isFinishing()) {
            return ;
        }

        if(callback != null) {
            callback.onResult(result);
        }
    }

    @Override
    protected void onCancelled(Boolean result) {
        super.onCancelled(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected Boolean doInBackground(String... fileNames) {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 does not change the output; the whole
            // encoded image is held in memory before it is written.
            bitmap.compress(Bitmap.CompressFormat.PNG,100, stream);
            byte[] byteArray = stream.toByteArray();
            // Only the first file name passed to execute is used.
            return ThemeStorage.writeBytes(contextRef.get(), byteArray, fileNames[0]);
        }
        catch (Exception e) {
            return false;
        }
    }
}
