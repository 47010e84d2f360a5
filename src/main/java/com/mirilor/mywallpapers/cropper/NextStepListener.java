/*
 * Handles the next-step button. In mode 3 it opens the finishing dialog; otherwise it makes sure a
 * shared RenderObject exists and reopens the cropper with mode + 1.
 */
package com.mirilor.mywallpapers.cropper;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import app.storage.ThemeState;
import com.mirilor.objects.RenderObject;

class NextStepListener implements View.OnClickListener {

    final CropResultActivity activity;

    NextStepListener(CropResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        if (activity.mode == 3) {//si este es el ultimo paso

            activity.showFinishingDialog();

            return;
        }

        // Created only when none exists, so a RenderObject set by an earlier step is kept.
        if (ThemeState.currentObject == null)
            ThemeState.currentObject = new RenderObject(null);

        Log.e("mode ", ": " + activity.mode);

        Intent intent = new Intent(activity, CropperMainActivity.class);

        intent.setData(activity.cropUri);

        intent.putExtra("MODE", activity.mode + 1);
        activity.startActivity(intent);
        activity.finish();
    }
}
