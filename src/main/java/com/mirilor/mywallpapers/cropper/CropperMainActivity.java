/*
 * Hosts the CropFragment where the user crops one layer, the one named by the MODE extra: 1 is
 * back, 2 is middle and any other value is front. The toolbar buttons hand this activity to
 * listener classes that act on the fragment. An image from the picker, taken directly or after a
 * read permission grant, is loaded into the fragment, which is created first if none exists.
 * finishWithIntent hides the progress dialog, starts the next screen and finishes this one.
 */
package com.mirilor.mywallpapers.cropper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.mirilor.parallaxlw.R;
import com.theartofdev.edmodo.cropper.CropImage;

public class CropperMainActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Current cropper, set by showCropper on a fresh start or taken back from the fragment manager
     * after a recreation.
     */
    CropFragment fragment;

    int layer;

    TextView layerDesc;

    ImageButton rotateButton;
    ImageButton flipVButton;
    ImageButton flipHButton;
    ImageButton cropButton;
    ImageButton changeButton;

    /**
     * Progress dialog for applying changes; it is built hidden in onCreate and hidden again by
     * finishWithIntent.
     */
    ProgressDialog progressDialog;

    private void setFragment(CropFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    @SuppressLint("NewApi")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.e("onActivityResult", "resultCode: " + resultCode + "   requestCode: " + requestCode);

        if (requestCode == 200 && resultCode == RESULT_OK) {

            Uri imageUri = CropImage.getPickImageResultUri(this, data);

            boolean requirePermissions = false;
            if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                // request permissions and handle the result in onRequestPermissionsResult()
                requirePermissions = true;
                // Saved so that onRequestPermissionsResult can load the image once request 201 is
                // granted.
                cropUri = imageUri;
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 201);
            }

            if (!requirePermissions) {

                // showCropper sets the fragment field before returning, so the calls below have a
                // target.
                if (fragment == null) showCropper(CropMode.RECT);

                fragment.setImageUri(imageUri);
                fragment.loadImage();
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_cropper);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        // Built once and hidden; finishWithIntent hides it again if it is showing when the next
        // screen opens.
        progressDialog.setTitle(getString(R.string.applying_changes));

        progressDialog.hide();

        // The intent outlives a recreation, so layer is read again. The fragment manager restores
        // the cropper then, so only a fresh start adds one.
        layer = getIntent().getIntExtra("MODE", 0);

        if (savedInstanceState == null) showCropper(CropMode.RECT);
        else setFragment((CropFragment) getSupportFragmentManager().findFragmentById(R.id.container));

        layerDesc = findViewById(R.id.layer_desc);

        layerDesc.setText(getString((layer == 1) ? R.string.back_layer
                : (layer == 2) ? R.string.middle_layer : R.string.front_layer));

        rotateButton = findViewById(R.id.rotate);
        rotateButton.setOnClickListener(new RotateClickListener(this));

        flipHButton = findViewById(R.id.flipH);
        flipHButton.setOnClickListener(new FlipHorizontalClickListener(this));

        flipVButton = findViewById(R.id.flipV);
        flipVButton.setOnClickListener(new FlipVerticalClickListener(this));

        cropButton = findViewById(R.id.crop);
        cropButton.setOnClickListener(new CropClickListener(this));

        changeButton = findViewById(R.id.change);
        changeButton.setOnClickListener(new PickImageClickListener(this));
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a still-showing dialog from outliving its window when the activity
        // is destroyed.
        if(progressDialog != null) progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A grant for request 2011 opens the image picker; a denial shows a toast.
        if (requestCode == 2011) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                CropImage.startPickImageActivity(this);
            } else {
                Toast.makeText(this, getString(R.string.permissions_error), Toast.LENGTH_LONG).show();
            }
        }
        if (requestCode == 201) {
            // cropUri must have been saved by onActivityResult.
            if (cropUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Same loading path as onActivityResult, using the URI saved before the request.
                if (fragment == null) showCropper(CropMode.RECT);
                fragment.setImageUri(cropUri);
                fragment.loadImage();
            } else {
                Toast.makeText(this, getString(R.string.permissions_error), Toast.LENGTH_LONG).show();
            }
        }
    }

    Uri cropUri;

    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Adds rather than replaces, and is called only on a fresh start or while the fragment field
     * is null. The field is set before the asynchronous commit, so callers can use it at once.
     */
    private void showCropper(CropMode mode) {

        CropFragment fragment = CropFragment.newInstance(mode);

        setFragment(fragment);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.add(R.id.container, fragment);
        transaction.commit();
    }

    public void finishWithIntent(Intent intent) {
        // The dialog is hidden before the next screen starts, so it is not left showing over it.
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.hide();

        startActivity(intent);
        finish();
    }
}
