/*
 * Button callback for the battery dialog that sends the user to the system screen listing
 * battery-optimisation exemptions.
 */
package com.mirilor.wallpaper;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.Settings;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * OK on the battery dialog opens the system's battery-optimisation settings.
 */
class SaverOkListener implements MaterialDialog.SingleButtonCallback {
    final ThemesList3DMOBI activity;

    SaverOkListener(ThemesList3DMOBI activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        try {
            // If no activity handles this action, the exception is swallowed and the tap does
            // nothing; the dialog is not dismissed here.
            activity.startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
        } catch (ActivityNotFoundException e) {
        }
    }
}
