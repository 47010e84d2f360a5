/*
 * Settings click handler that opens the app's social page through a VIEW intent. The URL comes
 * from activity.getFacebookUrl(); this handler only wraps it in the intent.
 */
package com.mirilor.wallpaper;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class SocialClickListener implements View.OnClickListener{
    final SettingsActivity activity;

    SocialClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

            // getFacebookUrl picks the link form the installed Facebook app understands, or the
            // plain web URL when it is missing. Settings stays open.
            Intent facebook = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getFacebookUrl()));
            activity.startActivity(facebook);
        }
}
