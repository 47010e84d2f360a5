package com.mirilor.wallpaper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mirilor.special.PreviewLoader;

/**
 * Replaces the GL preview view with one built for the loaded image; runs on the UI thread.
 */
class PreviewLoadRunnable implements Runnable {
    final PreviewCallback outer;
    final PreviewLoader.ImageSource callback;

    PreviewLoadRunnable(PreviewCallback outer, PreviewLoader.ImageSource callback)
    {
        this.outer = outer;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (outer.preview.glView != null) {
            // The old renderer is removed first so that only one GL view stays in the container.
            outer.preview.glContainer.removeView(outer.preview.glView);
        }
        outer.preview.glView = new WallpaperGLView(outer.preview, GLPreview.theme, callback);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Index 0 places the new view beneath the container's other children.
        outer.preview.glContainer.addView(outer.preview.glView, 0, lp);
        outer.preview.loadingView.setVisibility(View.GONE);
        // started is set only after the view is attached and the loading view is hidden.
        outer.preview.started = true;
    }
}
