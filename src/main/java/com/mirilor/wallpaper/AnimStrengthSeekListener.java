/*
 * Keeps the settings screen's animation-strength seek bar in sync. While the thumb moves, it only
 * relabels the bar. When the touch ends, it stores the new strength in the shared ThemeState
 * settings, saves them, broadcasts a settings-change intent and shows an info message.
 */
package com.mirilor.wallpaper;

import android.content.Intent;
import android.widget.SeekBar;

import app.storage.ThemeState;
import app.storage.ThemeStorage;
import com.mirilor.parallaxlw.R;
import com.mirilor.special.MessageBar;

class AnimStrengthSeekListener implements SeekBar.OnSeekBarChangeListener{
    final SettingsActivity activity;

    AnimStrengthSeekListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress 0 and 1 each get their own label; any other value, such as 2, falls through to
        // the third label.
        activity.animLabel.setText(activity.animBar.getProgress() == 0 ? activity.getString(R.string.anim_strength_0) : activity.animBar.getProgress() == 1 ? activity.getString(R.string.anim_strength_1) : activity.getString(R.string.anim_strength_2));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        ThemeState.settings.setAnimStrength(activity.animBar.getProgress());
        ThemeStorage.saveSettings(activity, ThemeState.settings);

        Intent changeIntent = new Intent("com.mirilor.wallpaper.change.settings");
        activity.sendBroadcast(changeIntent);
        MessageBar.show(activity, activity.getWindow().getDecorView().getRootView(), activity.getString(R.string.anim_change), MessageBar.MessageType.INFO);
    }
}
