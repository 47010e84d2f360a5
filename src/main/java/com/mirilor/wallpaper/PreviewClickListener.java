/*
 * Toggles the preview's effects panel each time the attached view is clicked.
 */
package com.mirilor.wallpaper;

import android.view.View;

class PreviewClickListener implements View.OnClickListener {
    final GLPreview preview;

    PreviewClickListener(GLPreview preview) {
        this.preview = preview;
    }

    @Override
    public void onClick(View view) {
        preview.toggleEffectsPanel();
    }
}
