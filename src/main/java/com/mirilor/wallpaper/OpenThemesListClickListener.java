/*
 * Leaves the sounds list for the themes list screen by starting ThemesList3DMOBI and then
 * finishing the list activity.
 */
package com.mirilor.wallpaper;

import android.content.Intent;
import android.view.View;

class OpenThemesListClickListener implements View.OnClickListener {
    final SoundsList list;

    OpenThemesListClickListener(SoundsList list) {
        this.list = list;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(list, ThemesList3DMOBI.class);
        list.startActivity(intent);
        list.finish();
    }
}
