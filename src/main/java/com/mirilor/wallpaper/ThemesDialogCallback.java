package com.mirilor.wallpaper;

import com.mirilor.special.ResultCallback;

class ThemesDialogCallback implements ResultCallback {


    final ThemesList3DMOBI themes;

    ThemesDialogCallback(ThemesList3DMOBI themes) {
        this.themes = themes;
    }

    @Override
    public void onResult(boolean value) {
        // true opens the cleanup dialog; false skips it, checks battery optimization and reloads
        // the themes.
        if (value) {
            themes.showCleanDialog();
        } else {
            themes.checkBatteryOptimization();
            themes.loadThemes(true);
        }

    }
}
