/*
 * Opens the MyList screen from settings and finishes the settings activity; any exception thrown
 * while doing so is caught and ignored.
 */
package com.mirilor.wallpaper;

import android.content.Intent;
import android.view.View;

import com.mirilor.mywallpapers.MyList;

class SettingsMyListClickListener implements View.OnClickListener{
    final SettingsActivity activity;

    SettingsMyListClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

            try {
                Intent myListIntent = new Intent(activity, MyList.class);
                activity.startActivity(myListIntent);
                activity.finish();

            } catch (Exception e) {

            }
        }

}
