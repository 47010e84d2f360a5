/*
 * Stores the spinner position as the animation type in the shared ThemeState settings and saves
 * them on each selection; unlike the seek bar listeners, it sends no broadcast.
 */
package com.mirilor.wallpaper;

import android.view.View;
import android.widget.AdapterView;

import app.storage.ThemeState;
import app.storage.ThemeStorage;

class AnimationTypeSelectedListener implements AdapterView.OnItemSelectedListener{
    final SettingsActivity activity;

    AnimationTypeSelectedListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        ThemeState.settings.setAnimationType(position);
        ThemeStorage.saveSettings(activity, ThemeState.settings);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
