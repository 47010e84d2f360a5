/*
 * Hosts a square crop view, loads a shared image URI into it and, on request, crops in the
 * background, scales the crop to 2048 pixels square and saves it as the file for one layer. Setup
 * follows the fragment lifecycle: newInstance stores the preset, onAttach reads it, onCreateView
 * picks a layout from it, and onViewCreated finds the crop view, registers this fragment as its
 * listener and fixes the aspect ratio. The save result then goes to CropSavedListener, which ends
 * the activity on success.
 */
package com.mirilor.mywallpapers.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirilor.parallaxlw.R;
import com.mirilor.special.MessageBar;
import com.theartofdev.edmodo.cropper.CropImageView;

public final class CropFragment extends androidx.fragment.app.Fragment
        implements CropImageView.OnSetImageUriCompleteListener, CropImageView.OnCropImageCompleteListener {

    /**
     * Static, so a URI set through any instance is what every instance's loadImage reads;
     * setImageUri has to run before loadImage.
     */
    private static Uri imageUri;

    /**
     * Layer number stored by cropAndSave and read when the crop completes, both here and by
     * CropSavedListener for the MODE extra.
     */
    int cropMode;
    private CropImageView cropImageView;
    private CropMode preset;

    /* ROUTINE: CONFIGURE CROPPER PARAMETERS  */
    private void configureCropper() {
        // A fixed 1:1 frame makes each crop square, so the later scaling to 2048 by 2048 does not
        // stretch it.
        cropImageView.setAspectRatio(1, 1);
        cropImageView.setFixedAspectRatio(true);
        cropImageView.setMultiTouchEnabled(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Listeners are cleared so the crop view stops calling back into this fragment once its
        // view is gone.
        if (cropImageView != null) {
            cropImageView.setOnSetImageUriCompleteListener(null);
            cropImageView.setOnCropImageCompleteListener(null);
        }
    }

    /* CROP THE IMAGE FOR THE GIVEN LAYER, THEN SAVE IT */
    public void cropAndSave(int mode) {
        cropMode = mode;
        // The crop runs in the background and its result reaches onCropImageComplete, which reads
        // cropMode, so the mode must be stored first.
        cropImageView.getCroppedImageAsync();
    }

    /* ROUTINE: LOAD IMAGE FROM ACTIVITY */
    public void loadImage() {
        cropImageView.setImageUriAsync(imageUri);
    }

    /* SPECIAL ROUTINES WHILE CROPPING IMAGES */
    public void flipHorizontal() {
        cropImageView.flipImageHorizontally();
    }
    public void flipVertical() {
        cropImageView.flipImageVertically();
    }
    public void rotate90() {
        cropImageView.rotateImage(90);
    }

    /////**********  STATIC META METHODS  **************//////
    public static CropFragment newInstance(CropMode mode) {
        CropFragment fragment = new CropFragment();
        Bundle bundle = new Bundle();
        // The enum name stored under DEMO_PRESET is turned back into a CropMode in onAttach; an
        // instance built without this method has no arguments to read there.
        bundle.putString("DEMO_PRESET", mode.name());
        fragment.setArguments(bundle);
        return fragment;
    }

    /* ROUTINE: SET THE IMAGE URI TO LOAD */
    public void setImageUri(Uri uri) {
        imageUri = uri;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Depends on preset set in onAttach(Activity); a null preset makes this switch throw
        // NullPointerException. CUSTOM reuses the rectangle layout.
        switch (preset) {
            case RECT:
                return inflater.inflate(R.layout.fragment_main_rect, container, false);
            case CIRCULAR:
                return inflater.inflate(R.layout.fragment_main_oval, container, false);
            case CUSTOMIZED_OVERLAY:
                return inflater.inflate(R.layout.fragment_main_customized, container, false);
            case MIN_MAX_OVERRIDE:
                return inflater.inflate(R.layout.fragment_main_min_max, container, false);
            case SCALE_CENTER_INSIDE:
                return inflater.inflate(R.layout.fragment_main_scale_center, container, false);
            case CUSTOM:
                return inflater.inflate(R.layout.fragment_main_rect, container, false);
            default:
                throw new IllegalStateException("Unknown preset: " + preset);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cropImageView = view.findViewById(R.id.cropImageView);
        // Because registration happens here, load and crop events reach this fragment only between
        // onViewCreated and onDestroyView.
        cropImageView.setOnSetImageUriCompleteListener(this);
        cropImageView.setOnCropImageCompleteListener(this);
        configureCropper();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // valueOf throws IllegalArgumentException if the stored string names no CropMode.
        preset = CropMode.valueOf(getArguments().getString("DEMO_PRESET"));
    }

    @Override
    public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error) {
        // A null error means the image loaded, and nothing more is done.
        if (error != null) {
            //** FAILED TO LOAD IMAGE TO THE CROPPER **///
            Log.e("AIC", "Failed to load image by URI", error);
            MessageBar.show(getActivity(), getView(), getString(R.string.failed_load_image) + ": " + error.getMessage(), MessageBar.MessageType.ERROR);
        }
    }

    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        handleCropResult(result);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request code 203 is handled as a crop result; any other result goes to super alone.
        if (requestCode == 203) {
            handleCropResult(com.theartofdev.edmodo.cropper.CropImage.getActivityResult(intent));
        }
    }

    private void handleCropResult(CropImageView.CropResult result) {
        if (result.getError() == null) {
            // Scaling is unfiltered and always to 2048 by 2048; for example, a 1000 by 1000 crop
            // is enlarged by a factor of 2.048.
            Bitmap scaled = Bitmap.createScaledBitmap(result.getBitmap(),2048, 2048, false);
            // Layer 1 saves to my.back, 2 to my.middle, and any other value to my.front.
            saveBitmap(scaled, cropMode == 1 ? "my.back" :
                    (cropMode == 2 ? "my.middle" : "my.front") , result);
        } else {
            //** FAILED TO CROP IMAGE **///
            Log.e("AIC", "Failed to crop image", result.getError());
            MessageBar.show(getActivity(), getView(), getString(R.string.failed_crop_image) + ": " + result.getError().getMessage(), MessageBar.MessageType.ERROR);
        }
    }

    private void saveBitmap(Bitmap bitmap, String file, CropImageView.CropResult result) {
        // CropSavedListener gets the original crop result so it can pass on that result's sample
        // size and URI.
        new SaveImageTask(getActivity(), getContext(), bitmap, new CropSavedListener(this, result))
                .execute(file);
    }

}
