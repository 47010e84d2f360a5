/*
 * Click handler for the crop button: shows the activity's progress dialog if one exists and is
 * hidden, then asks the fragment to crop and save the current layer.
 */
package com.mirilor.mywallpapers.cropper;

import android.view.View;

class CropClickListener implements View.OnClickListener {
    final CropperMainActivity activity;

    CropClickListener(CropperMainActivity activityIn) {
        activity = activityIn;
    }

    @Override public void onClick(View v) {

        if(activity.progressDialog != null && !activity.progressDialog.isShowing()) {
            activity.progressDialog.show();
        }

        activity.fragment.cropAndSave(activity.layer);
    }
}
