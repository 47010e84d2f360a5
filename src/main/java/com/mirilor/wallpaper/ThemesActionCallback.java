package com.mirilor.wallpaper;

import com.mirilor.special.ClearOldCache;

class ThemesActionCallback implements com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback {


    final ThemesList3DMOBI themes;

    ThemesActionCallback(ThemesList3DMOBI themes) {
        this.themes = themes;
    }

    @Override
    public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction result) {
        // Clears old cache; the refresh callback then dismisses the dialog and reloads the themes.
        ClearOldCache clearOldCache = new ClearOldCache();
        clearOldCache.clear(themes, new ThemesRefreshCallback(this));
    }

}
