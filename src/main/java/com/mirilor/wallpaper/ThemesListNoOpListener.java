package com.mirilor.wallpaper;

import c.a.a.c_2;
import c.a.a.l;

/**
 * Empty callback: the dialog and its result are ignored.
 */
class ThemesListNoOpListener implements l.j {
    final ThemesList3DMOBI list;
    ThemesListNoOpListener(ThemesList3DMOBI boss){
        list = boss;
    }

    @Override
    public void a(l dialog, c_2 result) {

    }
}
