package com.mirilor.mywallpapers.cropper;

import android.widget.ProgressBar;

class DismissProgressListener implements c.a.a.l.j {
    final CropResultActivity activity;
    final ProgressBar progressBar;

    DismissProgressListener(CropResultActivity activityIn, ProgressBar progressBarIn) {
        activity = activityIn;
        progressBar = progressBarIn;
    }

    @Override
    public void a(c.a.a.l info, c.a.a.c_2 result) {
        // The dialog stays open while the progress bar is on screen; dismissal is ignored until it
        // hides.
        if(progressBar.isShown()) {
            return;
        }

        activity.dialog.dismiss();
    }
}
