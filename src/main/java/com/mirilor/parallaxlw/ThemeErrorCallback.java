/*
 * Completion callback for theme reloads requested by ThemeReceiver. Unlike the visibility path, it
 * neither applies the result nor resumes the view; it only shows a long toast when the message is
 * missing or is not "ok" in any letter case.
 */
package com.mirilor.parallaxlw;

import android.content.Context;
import android.widget.Toast;

import com.mirilor.wallpaper.ThemeLoadTask;

class ThemeErrorCallback implements ThemeLoadTask.ThemeLoadCallback {
    final ThemeReceiver themeReceiver;
    final Context context;
    ThemeErrorCallback(ThemeReceiver receiver, Context context) {
        this.themeReceiver = receiver;
        this.context = context;
    }

    @Override
    public void onThemeLoaded(ThemeLoadTask.ThemeLoadResult result) {
        if(result == null || result.message == null || !result.message.toLowerCase().equals("ok"))
            Toast.makeText(this.context,
                    themeReceiver.engine.getWallpaperService().getString(R.string.unable_change_theme),
                    Toast.LENGTH_LONG).show();
    }
}
