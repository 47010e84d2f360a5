/*
 * Button callback for the battery dialog that only dismisses it; nothing about the choice is
 * recorded.
 */
package com.mirilor.wallpaper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * No on the battery dialog only closes it.
 */
class SaverDismissListener implements MaterialDialog.SingleButtonCallback {
    final ThemesList3DMOBI activity;

    SaverDismissListener(ThemesList3DMOBI activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
    }
}
