/*
 * Background loader for a saved theme. doInBackground calls PreviewLoader.load with the weakly
 * held context, the first file name and the current quality setting. onPostExecute then hands the
 * result to the listener on the UI thread.
 */
package com.mirilor.special;

import android.content.Context;
import android.os.AsyncTask;

import app.storage.ThemeState;

import java.lang.ref.WeakReference;

/**
 * Loads a stored theme (executed with its file name, e.g. "sky.rno") in the background and hands
 * its layers and RenderObject to the listener, or null when the theme cannot be read.
 */
public class ThemeFileLoader extends AsyncTask<String, Void, PreviewLoader.ImageSource> {

    /**
     * Weak, so a pending load does not keep a closed screen alive; once the context is collected,
     * load receives null.
     */
    private final WeakReference<Context> contextRef;
    private final PreviewLoader.LoadListener listener;

    public ThemeFileLoader(Context context, PreviewLoader.LoadListener listener) {
        this.contextRef = new WeakReference<>(context);
        this.listener = listener;
    }

    @Override
    protected PreviewLoader.ImageSource doInBackground(String... files) {
        try {
            return PreviewLoader.load(contextRef.get(), files[0], ThemeState.settings.getQuality());
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(PreviewLoader.ImageSource source) {
        // Runs for null too, so the listener must handle a failed load.
        listener.onLoaded(source);
    }
}
