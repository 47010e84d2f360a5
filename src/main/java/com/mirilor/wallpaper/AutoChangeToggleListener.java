/*
 * Mirrors the auto-change switch into the shared settings: the switch text becomes ON or OFF, the
 * auto-change flag is set to match, and the settings are saved on every toggle.
 */
package com.mirilor.wallpaper;

import android.widget.CompoundButton;

import app.storage.ThemeState;
import app.storage.ThemeStorage;

class AutoChangeToggleListener implements CompoundButton.OnCheckedChangeListener{
    final SettingsActivity activity;

    AutoChangeToggleListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if(isChecked){
            activity.changerSwitch.setText("ON");
            ThemeState.settings.setAutoChange(true);
        }
        else{
            activity.changerSwitch.setText("OFF");
            ThemeState.settings.setAutoChange(false);
        }
        ThemeStorage.saveSettings(activity, ThemeState.settings);
    }
}
