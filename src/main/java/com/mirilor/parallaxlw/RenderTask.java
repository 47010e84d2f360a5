/*
 * Timer task that asks the engine's GL view to draw one frame on each tick, and does nothing once
 * the view has been cleared.
 */
package com.mirilor.parallaxlw;

import java.util.TimerTask;

class RenderTask extends TimerTask {
    final ParallaxWallpaper.ParallaxEngine engine;
    RenderTask(ParallaxWallpaper.ParallaxEngine engine) {
        this.engine = engine;
    }
    @Override
    public void run() {
        if(engine.glView != null) {
            engine.glView.requestRender();
        }
    }
}
