/*
 * Implements SaveImageTask.SaveCallback for one ParallaxRenderer, which it keeps in the renderer
 * field.
 */
package com.mirilor.special.opengl;

import com.mirilor.mywallpapers.cropper.SaveImageTask;

/**
 * Keeps a reference to the renderer it was created for.
 */
class RendererSaveCallback implements SaveImageTask.SaveCallback {
    final ParallaxRenderer renderer;

    RendererSaveCallback(ParallaxRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void onResult(boolean success) {
    }
}
