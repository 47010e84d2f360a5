/*
 * Dialog button callback that closes the activity's dialog only when the given progress bar is not
 * shown.
 */
package com.mirilor.mywallpapers.cropper;

import android.widget.ProgressBar;

class DismissProgressListener implements com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback {
    final CropResultActivity activity;
    final ProgressBar progressBar;

    DismissProgressListener(CropResultActivity activityIn, ProgressBar progressBarIn) {
        activity = activityIn;
        progressBar = progressBarIn;
    }

    @Override
    public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
        // While the progress bar is visible the click is ignored, so the dialog stays open until
        // the work finishes.
        if(progressBar.isShown()) {
            return;
        }

        activity.dialog.dismiss();
    }
}
