package com.mirilor.special.opengl;

import com.mirilor.mywallpapers.cropper.SaveImageTask;

/**
 * Keeps a reference to the renderer it was created for.
 */
class RendererCropCallback implements SaveImageTask.SaveCallback {
    final ParallaxRenderer renderer;

    RendererCropCallback(ParallaxRenderer parallaxRenderer) {
        renderer = parallaxRenderer;
    }

    @Override
    public void onResult(boolean z) {
    }
}
