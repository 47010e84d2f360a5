/*
 * Leaves the sounds list for the settings screen by starting SettingsActivity and then finishing
 * the list activity.
 */
package com.mirilor.wallpaper;

import android.content.Intent;
import android.view.View;

class OpenSettingsClickListener implements View.OnClickListener {
    final SoundsList list;

    OpenSettingsClickListener(SoundsList list) {
        this.list = list;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(list, SettingsActivity.class);
        list.startActivity(intent);
        list.finish();
    }
}
