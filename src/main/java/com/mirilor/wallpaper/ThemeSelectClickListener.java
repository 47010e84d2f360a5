/*
 * Confirms the previewed theme. It pauses the GL view if one exists, then returns RESULT_OK with
 * the static GLPreview.theme's themeFile and tokensUnlock set to false, and finishes the preview.
 */
package com.mirilor.wallpaper;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class ThemeSelectClickListener implements View.OnClickListener {
    final GLPreview preview;

    ThemeSelectClickListener(GLPreview preview) {
        this.preview = preview;
    }

    @Override
    public void onClick(View view) {
        if (preview.glView != null)
            preview.glView.onPause();
        Intent resultIntent = new Intent();
        resultIntent.putExtra("themeFile", (java.io.Serializable) GLPreview.theme.themeFile);
        resultIntent.putExtra("tokensUnlock", false);
        preview.setResult(Activity.RESULT_OK, resultIntent);
        preview.finish();
    }
}
