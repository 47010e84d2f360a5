/*
 * Runs when a random theme change finishes and makes the live wallpaper engine show it. It records
 * the change time and stops frames, then flags the renderer to reload and resumes the GL view so
 * that a frame is drawn.
 */
package com.mirilor.parallaxlw;

import com.mirilor.notifications.RandomThemeTask;

class RandomThemeCallback implements RandomThemeTask.OnFinishedListener {
    final ParallaxWallpaper.ParallaxEngine engine;
    RandomThemeCallback(ParallaxWallpaper.ParallaxEngine engine) {
        this.engine = engine;
    }
    @Override
    public void onFinished() {
        // Resets the 24-hour clock checked in onVisibilityChanged.
        engine.lastAutoChangeTime = System.currentTimeMillis();

        // Frames stay stopped until the renderer calls onReady again.
        engine.updateFrameTimer(engine.timerStopMode);

        // The renderer and the view may each be null; the step that needs a missing one is then
        // skipped.
        if(engine.renderer != null)
            engine.renderer.setLayersLoaded(false);
        if(engine.glView != null)
            engine.glView.onResume();
    }
}
