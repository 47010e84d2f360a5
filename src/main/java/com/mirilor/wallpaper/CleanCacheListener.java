/*
 * Starts the old-cache cleanup when the clean dialog's button is pressed. The dialog is left open
 * here; CacheClearedCallback closes it once ClearOldCache reports done.
 */
package com.mirilor.wallpaper;

import com.mirilor.special.ClearOldCache;

class CleanCacheListener implements com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback {


    final ThemesList3DMOBI activity;

    CleanCacheListener(ThemesList3DMOBI activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
        // Clears old cache; the refresh callback then dismisses the dialog and reloads the themes.
        ClearOldCache clearOldCache = new ClearOldCache();
        // A new ClearOldCache is made per click, and passing this listener gives the callback its
        // path to the activity.
        clearOldCache.clear(activity, new CacheClearedCallback(this));
    }

}
