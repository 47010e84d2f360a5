/*
 * Click handler that opens the MyList screen from the sounds list and then finishes the sounds
 * list, so going back does not return to it.
 */
package com.mirilor.wallpaper;

import android.content.Intent;
import android.view.View;

import com.mirilor.mywallpapers.MyList;

class MyListClickListener implements View.OnClickListener {
    final SoundsList list;

    MyListClickListener(SoundsList list)
    {
        this.list = list;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(list, MyList.class);
        list.startActivity(intent);
        list.finish();
    }
}
