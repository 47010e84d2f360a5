package com.mirilor.mywallpapers.cropper;

import android.view.View;

/**
 * Click handler that forwards to the crop fragment's rotate90; it holds no state of its own.
 */
class RotateClickListener implements View.OnClickListener {
    final CropperMainActivity activity;

    RotateClickListener(CropperMainActivity activityIn) {
        activity = activityIn;
    }

    @Override public void onClick(View v) {
        activity.fragment.rotate90();
    }
}
