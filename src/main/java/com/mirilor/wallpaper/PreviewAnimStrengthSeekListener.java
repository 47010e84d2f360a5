/*
 * Seek bar listener for the preview's animation strength. Only the release of a drag acts; it
 * copies the bar's progress, from 0 to the bar's max, into ThemeState.settings.
 */
package com.mirilor.wallpaper;

import android.widget.SeekBar;

import app.storage.ThemeState;

class PreviewAnimStrengthSeekListener implements SeekBar.OnSeekBarChangeListener {

    final GLPreview preview;

    PreviewAnimStrengthSeekListener(GLPreview owner) {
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
        // Applied only on release; the value is set in memory here and is neither saved nor
        // broadcast.
        ThemeState.settings.setAnimStrength(seekBar.getProgress());
    }
}
