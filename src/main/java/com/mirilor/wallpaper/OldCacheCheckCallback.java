/*
 * Receives the result of the old-cache check and picks the activity's next step. Its false branch
 * makes the same calls CacheClearedCallback makes after a cleanup, so both routes end in the
 * battery check and a forced reload.
 */
package com.mirilor.wallpaper;

import com.mirilor.special.ResultCallback;

class OldCacheCheckCallback implements ResultCallback {


    final ThemesList3DMOBI activity;

    OldCacheCheckCallback(ThemesList3DMOBI activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean value) {
        // true opens the cleanup dialog; false skips it, checks battery optimization and reloads
        // the themes.
        if (value) {
            activity.showCleanDialog();
        } else {
            activity.checkBatteryOptimization();
            activity.loadThemes(true);
        }

    }
}
