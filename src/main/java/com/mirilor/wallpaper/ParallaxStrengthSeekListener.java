/*
 * Handles the settings screen's parallax-strength seek bar. While it is dragged, only the
 * percentage label changes. When the touch ends, it stores the value in the shared settings, saves
 * them, broadcasts a settings-change intent and shows the new value in a message.
 */
package com.mirilor.wallpaper;

import android.content.Intent;
import android.widget.SeekBar;

import app.storage.ThemeState;
import app.storage.ThemeStorage;
import com.mirilor.parallaxlw.R;
import com.mirilor.special.MessageBar;

class ParallaxStrengthSeekListener implements SeekBar.OnSeekBarChangeListener{
    final SettingsActivity activity;

    ParallaxStrengthSeekListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The raw progress is shown as a percent, so progress 40 reads 40%.
        activity.parallaxLabel.setText(progress + "%");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        ThemeState.settings.setParallaxStrenght(activity.parallaxBar.getProgress());
        ThemeStorage.saveSettings(activity, ThemeState.settings);

        Intent changeIntent = new Intent("com.mirilor.wallpaper.change.settings");
        activity.sendBroadcast(changeIntent);
        MessageBar.show(activity, activity.getWindow().getDecorView().getRootView(), activity.getString(R.string.parallax_change) + " " + activity.parallaxBar.getProgress() + "%.", MessageBar.MessageType.INFO);
    }
}
