/*
 * Click handler that forwards any click to openYoutubeVideo on the SettingsActivity it was given.
 */
package com.mirilor.wallpaper;

import android.view.View;

class TutorialVideoClickListener implements View.OnClickListener{
    final SettingsActivity activity;

    TutorialVideoClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

                activity.openYoutubeVideo();
            }
}
