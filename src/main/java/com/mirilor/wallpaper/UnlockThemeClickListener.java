/*
 * Returns the previewed theme as unlocked with tokens. Like a normal selection, it pauses the GL
 * view and finishes with RESULT_OK and the theme file, but it sets tokensUnlock to true.
 */
package com.mirilor.wallpaper;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class UnlockThemeClickListener implements View.OnClickListener {
    final GLPreview preview;
    /**
     * Shared one-element array; its first value gates the click and is set by whoever else holds
     * the same array.
     */
    final boolean[] rewardGranted;

    UnlockThemeClickListener(GLPreview preview, boolean[] rewardGranted) {
        this.preview = preview;
        this.rewardGranted = rewardGranted;
    }

    @Override
    public void onClick(View view) {
        // Clicks do nothing until rewardGranted[0] becomes true.
        if (!rewardGranted[0]) return;
        if (preview.glView != null)
            preview.glView.onPause();
        Intent resultIntent = new Intent();
        resultIntent.putExtra("themeFile", (java.io.Serializable) GLPreview.theme.themeFile);
        resultIntent.putExtra("tokensUnlock", true);
        preview.setResult(Activity.RESULT_OK, resultIntent);
        preview.finish();
    }
}
