/*
 * Maps the energy switch onto a frame-cost choice in the shared settings: checked calls
 * setFrameCost32 and unchecked calls setFrameCost16, the switch text shows ON or OFF, and the
 * settings are saved on every change.
 */
package com.mirilor.wallpaper;

import android.widget.CompoundButton;

import app.storage.ThemeState;
import app.storage.ThemeStorage;

class FrameCostToggleListener implements CompoundButton.OnCheckedChangeListener{
    final SettingsActivity activity;

    FrameCostToggleListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if(isChecked){
            activity.energySwitch.setText("ON");
            ThemeState.settings.setFrameCost32();
        }
        else{
            activity.energySwitch.setText("OFF");
            ThemeState.settings.setFrameCost16();
        }
        ThemeStorage.saveSettings(activity, ThemeState.settings);
    }
}
