/*
 * Opens the sounds list on top of the themes list; unlike the MyList navigation, it does not
 * finish the current activity, so back returns here.
 */
package com.mirilor.wallpaper;

import android.content.Intent;
import android.view.View;

class SoundsNavClickListener implements View.OnClickListener{
    final ThemesList3DMOBI activity;

    SoundsNavClickListener(ThemesList3DMOBI activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

            //Sounds
            Intent targetIntent = new Intent(activity, SoundsList.class);
            activity.startActivity(targetIntent);
    }

}
