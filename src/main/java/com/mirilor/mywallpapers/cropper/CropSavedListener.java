/*
 * Callback run after the cropped bitmap is saved. On success it ends the crop screen with an
 * intent for CropResultActivity that carries the crop's sample size and the layer mode. On failure
 * it logs the error and shows an error bar.
 */
package com.mirilor.mywallpapers.cropper;

import android.content.Intent;
import android.util.Log;

import com.mirilor.parallaxlw.R;
import com.mirilor.special.MessageBar;
import com.theartofdev.edmodo.cropper.CropImageView;

class CropSavedListener implements SaveImageTask.SaveCallback {
    final CropFragment fragment;
    final CropImageView.CropResult result;

    CropSavedListener(CropFragment fragmentIn, CropImageView.CropResult resultIn) {
        fragment = fragmentIn;
        result = resultIn;
    }

    @Override
    public void onResult(boolean success) {
        if(success) {
            Intent intent = new Intent(fragment.getActivity(), CropResultActivity.class);
            intent.putExtra("SAMPLE_SIZE", result.getSampleSize());
            // cropMode is the layer number that cropAndSave stored: 1 for back, 2 for middle, any
            // other value for front.
            intent.putExtra("MODE",fragment.cropMode);
            // URI is put only when getUri() is non-null, so the receiver may find no URI extra.
            if (result.getUri() != null) {
                intent.putExtra("URI", result.getUri());
            }

            ((CropperMainActivity)fragment.getActivity()).finishWithIntent(intent);
        }
        else {
            //** FAILED TO SAVE BITMAP ON DISK **///
            Log.e("AIC", "Failed to save image");
            MessageBar.show(fragment.getActivity(), fragment.getView(), fragment.getString(R.string.failed_crop_image), MessageBar.MessageType.ERROR);
        }
    }
}
