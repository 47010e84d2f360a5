/*
 * Click handler on the settings screen that switches to the SoundsList screen. The intent carries
 * no extras, so SoundsList starts from its own state.
 */
package com.mirilor.wallpaper;

import android.content.Intent;
import android.view.View;

class OpenSoundsClickListener implements View.OnClickListener{
    final SettingsActivity activity;

    OpenSoundsClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

            // Opens the sounds list and closes settings, so settings is not left on the back
            // stack.
            Intent sounds = new Intent(activity, SoundsList.class);
            activity.startActivity(sounds);
            activity.finish();
        }
}
