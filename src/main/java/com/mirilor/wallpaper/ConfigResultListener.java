/*
 * Handles the result of setting servers from config for the themes list: only the exact string
 * "ok" runs its old-cache check, and any other result shows an error message bar on its
 * coordinator layout.
 */
package com.mirilor.wallpaper;

import android.util.Log;

import app.storage.Servers;
import com.mirilor.parallaxlw.R;
import com.mirilor.special.MessageBar;

class ConfigResultListener implements Servers.ServerCallback {
    final ThemesList3DMOBI themesList;
    ConfigResultListener(ThemesList3DMOBI activity) {
        themesList = activity;
    }

    @Override
    public void onResult(String result) {
        Log.e("setServersFromConfig", "res: " + result);
        if (result.equals("ok")) {
            themesList.checkOldCache();
        } else
            MessageBar.show(themesList, themesList.coordinatorLayout,
                    themesList.getString(R.string.error_data), MessageBar.MessageType.ERROR);
    }
}
