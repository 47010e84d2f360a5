/*
 * Click handler for the themes list activity that hides the view textView4 with INVISIBLE, so the
 * view keeps its layout space.
 */
package com.mirilor.wallpaper;

import android.view.View;

import com.mirilor.parallaxlw.R;

class HideTextOnClickListener implements View.OnClickListener {
    final ThemesList3DMOBI activity;
    HideTextOnClickListener(ThemesList3DMOBI activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.findViewById(R.id.textView4).setVisibility(View.INVISIBLE);
    }
}
