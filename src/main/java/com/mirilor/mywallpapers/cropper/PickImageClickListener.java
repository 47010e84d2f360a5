/*
 * Click handler that opens a system image picker for the activity's current layer. The chooser
 * title follows the layer: 1 gives the background title, 2 the middle title, and any other value
 * the front title. The activity receives the picked image under request code 200.
 */
package com.mirilor.mywallpapers.cropper;

import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.mirilor.parallaxlw.R;

class PickImageClickListener implements View.OnClickListener {
    final CropperMainActivity activity;

    PickImageClickListener(CropperMainActivity activityIn) {
        activity = activityIn;
    }

    @Override public void onClick(View v) {
        // on selecting image from gallery
        String title = activity.getString(R.string.change_background);
        String middleTitle = activity.getString(R.string.change_middle);
        String frontTitle = activity.getString(R.string.change_front);

        // From KitKat on, ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE offers only images that can
        // be opened as a stream.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent openDocument = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            openDocument.addCategory(Intent.CATEGORY_OPENABLE);
            openDocument.setType("image/*");
            activity.startActivityForResult(Intent.createChooser(openDocument,
                    activity.layer == 1 ? title : (activity.layer == 2 ? middleTitle : frontTitle)),
                    200);
        }
        else {
            Intent openGallery = new Intent(Intent.ACTION_GET_CONTENT);
            openGallery.setType("image/*");
            Intent openDrive = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            openDrive.setType("image/*");
            Intent chooserIntent = Intent.createChooser(openGallery,
                    activity.layer == 1 ? title : (activity.layer == 2 ? middleTitle : frontTitle));
            // On older versions a MediaStore PICK intent is added as an extra choice beside
            // GET_CONTENT, and this chooser is then wrapped in a second chooser with the same
            // title.
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { openDrive });
            activity.startActivityForResult(Intent.createChooser(chooserIntent,
                    activity.layer == 1 ? title : (activity.layer == 2 ? middleTitle : frontTitle)),
                    200);
        }
    }
}
