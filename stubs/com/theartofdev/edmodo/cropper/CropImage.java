/*
 * Stand-in for CropImage of the image-cropping library com.theartofdev.edmodo.cropper, which is not
 * served to this build. Written from this app's calls only (CropperMainActivity, CropResultActivity,
 * CropFragment): the picked image's Uri, whether reading it needs the storage permission, the image
 * picker, and a crop result read back from an activity result.
 */
package com.theartofdev.edmodo.cropper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import java.io.InputStream;

public final class CropImage {

    /**
     * The request code under which the app's activities handle a picked image.
     */
    static final int PICK_IMAGE_REQUEST_CODE = 200;

    private CropImage() {
    }

    public static Uri getPickImageResultUri(Context context, Intent data) {
        // Unlike the library, which returns its own camera-capture Uri for a null or data-less
        // intent, this returns null or the intent's absent data then.
        return data == null ? null : data.getData();
    }

    /**
     * True when the app lacks the read permission and the image cannot be opened without it.
     */
    public static boolean isReadExternalStoragePermissionsRequired(Context context, Uri uri) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) return true;
            in.close();
            return false;
        } catch (Exception e) {
            return true;
        }
    }

    public static void startPickImageActivity(Activity activity) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        // The library's chooser also offers camera apps; this one offers only content pickers.
        activity.startActivityForResult(Intent.createChooser(pick, null), PICK_IMAGE_REQUEST_CODE);
    }

    /**
     * Reads a crop activity's result from the extras the app's own crop intents use: "URI" (the
     * cropped image) and "SAMPLE_SIZE". Null when there is no result intent.
     */
    public static CropImageView.CropResult getActivityResult(Intent data) {
        if (data == null) return null;
        return new CropImageView.CropResult(null, (Uri) data.getParcelableExtra("URI"), null,
                data.getIntExtra("SAMPLE_SIZE", 1));
    }
}
