/*
 * Returns from settings to the themes screen and finishes the settings activity. The target
 * activity class is read from ThemeState.themeClass at click time.
 */
package com.mirilor.wallpaper;

import android.content.Intent;
import android.view.View;

import app.storage.ThemeState;

class SettingsNavClickListener implements View.OnClickListener{
    final SettingsActivity activity;

    SettingsNavClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

            Intent themesIntent = new Intent(activity, ThemeState.themeClass);
            activity.startActivity(themesIntent);
            activity.finish();
        }
}
