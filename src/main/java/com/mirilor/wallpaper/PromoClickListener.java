/*
 * Settings click handler that reacts only to the promo2 view, opening the developer page in the
 * store app.
 */
package com.mirilor.wallpaper;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.mirilor.parallaxlw.R;

class PromoClickListener implements View.OnClickListener {
    final SettingsActivity settings;

    PromoClickListener(SettingsActivity settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.promo2) {
            try {
                settings.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://dev?id=0123456789012345678")));
            } catch (ActivityNotFoundException anfe) {
                // When no app handles market links, the same developer page opens over https
                // instead.
                settings.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=0123456789012345678")));
            }
        }
    }
}
