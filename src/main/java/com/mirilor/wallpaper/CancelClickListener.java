/*
 * Closes the preview as cancelled. It pauses the GL view if one exists, returns RESULT_CANCELED
 * with an empty themeFile extra, and then finishes the activity.
 */
package com.mirilor.wallpaper;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final GLPreview preview;

    CancelClickListener(GLPreview preview) {
        this.preview = preview;
    }

    @Override
    public void onClick(View view) {
        if (preview.glView != null)
            preview.glView.onPause();
        Intent resultIntent = new Intent();
        resultIntent.putExtra("themeFile", "");
        preview.setResult(Activity.RESULT_CANCELED, resultIntent);
        preview.finish();
    }
}
