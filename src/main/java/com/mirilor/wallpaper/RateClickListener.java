/*
 * Settings click handler that opens this app's store listing. It addresses the listing by the
 * running package name, so the link matches the id the app is installed under.
 */
package com.mirilor.wallpaper;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

class RateClickListener implements View.OnClickListener{
    final SettingsActivity activity;

    RateClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

            // Opens this app's store page. If no installed app handles market: links, the catch
            // opens the same page through the Play web URL.
            String appPackageName = activity.getPackageName();
            try {
                // Only an ActivityNotFoundException switches to the web form; any other failure
                // propagates from here.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        }
}
