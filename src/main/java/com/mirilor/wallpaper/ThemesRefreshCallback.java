package com.mirilor.wallpaper;

import com.mirilor.special.DoneCallback;

class ThemesRefreshCallback implements DoneCallback {
    final ThemesActionCallback owner;

    ThemesRefreshCallback(ThemesActionCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onDone() {
        // The clean dialog is closed first, then the themes reload once the cache clear reports
        // done.
        owner.themes.cleanDialog.dismiss();
        owner.themes.checkBatteryOptimization();
        owner.themes.loadThemes(true);
    }
}
