package com.mirilor.mywallpapers.cropper;

import android.content.Intent;
import android.util.Log;

import com.mirilor.parallaxlw.R;
import com.mirilor.special.MessageBar;
import com.theartofdev.edmodo.cropper.CropImageView;

/**
 * Runs after the cropped bitmap is written; on success passes the crop details on to
 * CropResultActivity, and the hosting activity must be a CropperMainActivity or the cast throws.
 */
class CropSavedListener implements SaveImageTask.SaveCallback {
    final CropFragment fragment;
    final CropImageView.a_2 result;

    CropSavedListener(CropFragment fragmentIn, CropImageView.a_2 resultIn) {
        fragment = fragmentIn;
        result = resultIn;
    }

    @Override
    public void onResult(boolean success) {
        if(success) {
            Intent intent = new Intent(fragment.e(), CropResultActivity.class);
            intent.putExtra("SAMPLE_SIZE", result.g());
            intent.putExtra("MODE",fragment.cropMode);
            // URI is put only when h() is non-null, so the receiver may find no URI extra.
            if (result.h() != null) {
                intent.putExtra("URI", result.h());
            }

            ((CropperMainActivity)fragment.e()).finishWithIntent(intent);
        }
        else {
            //** FAILED TO SAVE BITMAP ON DISK **///
            Log.e("AIC", "Failed to save image");
            MessageBar.show(fragment.e(), fragment.H(), fragment.a(R.string.failed_crop_image), MessageBar.MessageType.ERROR);
        }
    }
}
