/*
 * Maps the checked radio button to an animation type in the global theme settings. The drif button
 * selects type 1 and zoom selects type 0; any other id leaves the setting unchanged.
 */
package com.mirilor.wallpaper;

import android.widget.RadioGroup;

import app.storage.ThemeState;
import com.mirilor.parallaxlw.R;

class AnimationTypeListener implements RadioGroup.OnCheckedChangeListener {
    final GLPreview preview;

    AnimationTypeListener(GLPreview preview) {
        this.preview = preview;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        switch (checkedId) {
            case R.id.drif:
                ThemeState.settings.setAnimationType(1);
                break;
            case R.id.zoom:
                ThemeState.settings.setAnimationType(0);
                break;
        }

    }
}
