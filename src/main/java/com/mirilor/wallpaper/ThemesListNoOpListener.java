/*
 * Button callback for a MaterialDialog in the themes list that does nothing when pressed; it
 * stores the activity but never uses it.
 */
package com.mirilor.wallpaper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

class ThemesListNoOpListener implements MaterialDialog.SingleButtonCallback {
    final ThemesList3DMOBI activity;
    ThemesListNoOpListener(ThemesList3DMOBI activity){
        this.activity = activity;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction result) {

    }
}
