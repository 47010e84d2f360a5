/*
 * Receives a loaded preview image source and posts the view rebuild to the preview's UI thread,
 * because that work touches views.
 */
package com.mirilor.wallpaper;

import com.mirilor.special.PreviewLoader;

class PreviewCallback implements PreviewLoader.LoadListener {
    final GLPreview preview;

    PreviewCallback(GLPreview owner) {
        this.preview = owner;
    }

    @Override
    public void onLoaded(PreviewLoader.ImageSource source) {
        preview.runOnUiThread(new PreviewLoadRunnable(this, source));
    }
}
