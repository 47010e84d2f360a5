/*
 * Completion callback for the theme load started when the wallpaper becomes visible. It makes the
 * loaded theme and render object active in the shared settings, resumes the engine's GL view and
 * shows a toast on failure.
 */
package com.mirilor.parallaxlw;

import android.widget.Toast;

import app.storage.ThemeState;

import com.mirilor.wallpaper.ThemeLoadTask;

class ThemeChangeCallback implements ThemeLoadTask.ThemeLoadCallback {
    final ParallaxWallpaper.ParallaxEngine engine;
    ThemeChangeCallback(ParallaxWallpaper.ParallaxEngine engine) {
        this.engine = engine;
    }
    @Override
    public void onThemeLoaded(ThemeLoadTask.ThemeLoadResult result) {

        ThemeState.settings.setActiveTheme(result.theme, result.renderObject, engine.getWallpaperService().getApplicationContext());
        if(engine.glView != null)
            engine.glView.onResume();

        // The message is lowercased first, so "OK" in any letter case counts as success.
        if(result == null || result.message == null || !result.message.toLowerCase().equals("ok"))
            Toast.makeText(engine.getWallpaperService().getApplicationContext(), engine.getWallpaperService().getString(R.string.unable_change_theme), Toast.LENGTH_LONG).show();
    }
}
