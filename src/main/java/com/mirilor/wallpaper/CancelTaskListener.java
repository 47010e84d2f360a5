/*
 * Dialog button callback that cancels the activity's theme download held in activity.downloadTask.
 * It neither closes the dialog nor clears the field itself.
 */
package com.mirilor.wallpaper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

class CancelTaskListener implements MaterialDialog.SingleButtonCallback {
    final ThemesList3DMOBI activity;

    CancelTaskListener(ThemesList3DMOBI activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        // Cancels the theme download with interruption; with no task nothing happens, and any
        // exception from cancel is ignored.
        if (activity.downloadTask != null) {
            try {
                activity.downloadTask.cancel(true);
            } catch (Exception ex) {

            }
        }
    }
}
