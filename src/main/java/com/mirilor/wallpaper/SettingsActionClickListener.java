package com.mirilor.wallpaper;

import android.view.View;

class SettingsActionClickListener implements View.OnClickListener{
    final SettingsActivity activity;

    SettingsActionClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

                activity.openYoutubeVideo();
            }
}
