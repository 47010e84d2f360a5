/*
 * Settings seek bar listener for render quality. While the bar is dragged it only refreshes the
 * label. On release it stores the level, saves the settings, broadcasts the change and shows a
 * confirmation message bar.
 */
package com.mirilor.wallpaper;

import android.content.Intent;
import android.widget.SeekBar;

import com.mirilor.parallaxlw.R;
import com.mirilor.special.MessageBar;

import app.storage.ThemeState;
import app.storage.ThemeStorage;

class QualitySeekListener implements SeekBar.OnSeekBarChangeListener {

    final SettingsActivity activity;

    QualitySeekListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for every change, including programmatic ones, so the label follows the bar
        // continuously.
        activity.updateQualityLabel(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        ThemeState.settings.setQuality(seekBar.getProgress());
        ThemeStorage.saveSettings(activity, ThemeState.settings);
        Intent intent = new Intent("com.mirilor.wallpaper.change.quality");
        // The broadcast is sent after the save, so storage already holds the new level when the
        // broadcast goes out.
        activity.sendBroadcast(intent);
        // The quality label is looked up but not shown in the message below.
        String qualityName = "";
        // Progress 0 maps to low, 1 to medium and any higher value to high.
        if (seekBar.getProgress() == 0) {
            qualityName = activity.getString(R.string.low);
        } else if (seekBar.getProgress() == 1) {
            qualityName = activity.getString(R.string.med);
        } else {
            qualityName = activity.getString(R.string.hi);
        }
        MessageBar.show(activity, activity.getWindow().getDecorView().getRootView(),
                activity.getString(R.string.quality_change), MessageBar.MessageType.INFO);
    }
}
