/*
 * Click handler that forwards each click to the activity's crop fragment, mirroring the image top
 * to bottom.
 */
package com.mirilor.mywallpapers.cropper;

import android.view.View;

class FlipVerticalClickListener implements View.OnClickListener {
    final CropperMainActivity activity;

    FlipVerticalClickListener(CropperMainActivity activityIn) {
        activity = activityIn;
    }

    @Override public void onClick(View v) {
        activity.fragment.flipVertical();
    }
}
