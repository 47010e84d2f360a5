/*
 * Stores the spinner position as the parallax type in the shared settings and saves them on each
 * selection; clearing the selection changes nothing, and no settings-change broadcast is sent.
 */
package com.mirilor.wallpaper;

import android.view.View;
import android.widget.AdapterView;

import app.storage.ThemeState;
import app.storage.ThemeStorage;

class ParallaxTypeSelectedListener implements AdapterView.OnItemSelectedListener{
    final SettingsActivity activity;

    ParallaxTypeSelectedListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        ThemeState.settings.setParalaxType(position);
        ThemeStorage.saveSettings(activity, ThemeState.settings);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
