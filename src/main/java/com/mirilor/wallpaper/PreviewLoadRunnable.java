/*
 * Rebuilds the preview's GL surface for a newly loaded image on the UI thread. Any previous view
 * is removed, a new WallpaperGLView is built from the shared theme and the source, and the loading
 * indicator is hidden.
 */
package com.mirilor.wallpaper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mirilor.special.PreviewLoader;

class PreviewLoadRunnable implements Runnable {
    final PreviewCallback previewCallback;
    final PreviewLoader.ImageSource source;

    PreviewLoadRunnable(PreviewCallback previewCallback, PreviewLoader.ImageSource source)
    {
        this.previewCallback = previewCallback;
        this.source = source;
    }

    @Override
    public void run() {
        if (previewCallback.preview.glView != null) {
            // Removing the old view first keeps a single GL view in the container across repeated
            // loads.
            previewCallback.preview.glContainer.removeView(previewCallback.preview.glView);
        }
        previewCallback.preview.glView = new WallpaperGLView(previewCallback.preview, GLPreview.theme, source);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Index 0 places the view beneath the container's other children, filling the whole
        // container.
        previewCallback.preview.glContainer.addView(previewCallback.preview.glView, 0, lp);
        previewCallback.preview.loadingView.setVisibility(View.GONE);
        previewCallback.preview.started = true;
    }
}
