/*
 * Seek bar listener for the preview's parallax strength. Only the final position is written into
 * the shared ThemeState settings, read when the user lifts the finger.
 */
package com.mirilor.wallpaper;

import android.widget.SeekBar;

import app.storage.ThemeState;

class ParallaxSeekListener implements SeekBar.OnSeekBarChangeListener {

    final GLPreview preview;
    ParallaxSeekListener(GLPreview owner)
    {
        this.preview = owner;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        ThemeState.settings.setParallaxStrenght(seekBar.getProgress());
    }
}
