/*
 * Maps the checked radio button to a parallax type in the global theme settings. The rotate button
 * selects type 0 and translate selects type 1; any other id leaves the setting unchanged.
 */
package com.mirilor.wallpaper;

import android.widget.RadioGroup;

import app.storage.ThemeState;
import com.mirilor.parallaxlw.R;

class ParallaxTypeListener implements RadioGroup.OnCheckedChangeListener {
    final GLPreview preview;

    ParallaxTypeListener(GLPreview preview) {
        this.preview = preview;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        switch (checkedId) {
            case R.id.rotate:
                ThemeState.settings.setParalaxType(0);
                break;
            case R.id.translate:
                ThemeState.settings.setParalaxType(1);
                break;
        }

    }
}
