/*
 * Click handler that forwards each click to the activity's crop fragment, mirroring the image left
 * to right.
 */
package com.mirilor.mywallpapers.cropper;

import android.view.View;

class FlipHorizontalClickListener implements View.OnClickListener {
    final CropperMainActivity activity;

    FlipHorizontalClickListener(CropperMainActivity activityIn) {
        activity = activityIn;
    }

    @Override public void onClick(View v) {
        activity.fragment.flipHorizontal();
    }
}
