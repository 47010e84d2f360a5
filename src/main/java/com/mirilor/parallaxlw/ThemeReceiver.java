/*
 * Broadcast receiver registered by each wallpaper engine. The theme, settings and quality change
 * actions start a theme load from the shared settings and report failure through
 * ThemeErrorCallback. The orientation limits action rebuilds the engine's motion sensor.
 */
package com.mirilor.parallaxlw;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.storage.ThemeState;

import com.mirilor.wallpaper.ThemeLoadTask;

class ThemeReceiver extends BroadcastReceiver {
    final ParallaxWallpaper.ParallaxEngine engine;
    ThemeReceiver(ParallaxWallpaper.ParallaxEngine engine) {
        this.engine = engine;
    }
    @Override public void onReceive(Context context, Intent intent) {
        // Any other action falls through both branches and is ignored.
        if(intent.getAction().equals("com.mirilor.wallpaper.change.theme") ||
          intent.getAction().equals("com.mirilor.wallpaper.change.settings") ||
          intent.getAction().equals("com.mirilor.wallpaper.change.quality")) {

            // The renderer's layers-loaded flag is cleared before the reload starts.
            if(engine.renderer != null)
                engine.renderer.setLayersLoaded(false);
            // The Context passed to onReceive is used both for the load and for the failure toast.
            new ThemeLoadTask(context, new ThemeErrorCallback(this, context)).execute(ThemeState.settings);
        }
        else if(intent.getAction().equals("com.mirilor.wallpaper.change.orientation.limits")) {
            engine.restartSensors();
        }
    }
}
