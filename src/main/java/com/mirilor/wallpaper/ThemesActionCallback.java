package com.mirilor.wallpaper;

import com.mirilor.special.ClearOldCache;

class ThemesActionCallback implements c.a.a.l.j {


    final ThemesList3DMOBI themes;

    ThemesActionCallback(ThemesList3DMOBI themes) {
        this.themes = themes;
    }

    @Override
    public void a(c.a.a.l dialog, c.a.a.c_2 result) {
        // Clears old cache; the refresh callback then dismisses the dialog and reloads the themes.
        ClearOldCache clearOldCache = new ClearOldCache();
        clearOldCache.clear(themes, new ThemesRefreshCallback(this));
    }

}
