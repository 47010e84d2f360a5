/*
 * A timer task that asks the given MyGLSurfaceView to render a frame each time it runs.
 */
package com.mirilor.special.opengl;

import java.util.TimerTask;

class RenderTimerTask extends TimerTask {
    final MyGLSurfaceView surface;

    RenderTimerTask(MyGLSurfaceView surface) {
        this.surface = surface;
    }

    @Override
    public void run() {
        surface.requestRender();
    }
}
