/*
 * Click handler that opens SettingsActivity from the ThemesList3DMOBI screen it was built with,
 * whatever view it is attached to; the clicked view is not read.
 */
package com.mirilor.wallpaper;

import android.content.Intent;
import android.view.View;

class ThemesListSettingsClickListener implements View.OnClickListener{
    final ThemesList3DMOBI activity;

    ThemesListSettingsClickListener(ThemesList3DMOBI activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

            //Settings
            Intent settingsIntent = new Intent(activity, SettingsActivity.class);
            // Opens settings without finishing this list, so back returns here.
            activity.startActivity(settingsIntent);
    }

}
