/*
 * Opens the MyList screen from the themes list and finishes the current activity, so pressing back
 * does not return to the themes list.
 */
package com.mirilor.wallpaper;

import android.content.Intent;
import android.view.View;

import com.mirilor.mywallpapers.MyList;

class MyListNavClickListener implements View.OnClickListener{
    final ThemesList3DMOBI activity;

    MyListNavClickListener(ThemesList3DMOBI activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        //MyWalppaers
        Intent mwIntent = new Intent(activity, MyList.class);
        activity.startActivity(mwIntent);
        activity.finish();
    }
}
