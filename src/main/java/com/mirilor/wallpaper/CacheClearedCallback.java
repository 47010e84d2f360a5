/*
 * Completion step of the old-cache cleanup started by CleanCacheListener. It reaches the activity
 * through its owner listener and runs the same two calls OldCacheCheckCallback makes when no
 * cleanup is needed.
 */
package com.mirilor.wallpaper;

import com.mirilor.special.DoneCallback;

class CacheClearedCallback implements DoneCallback {
    final CleanCacheListener owner;

    CacheClearedCallback(CleanCacheListener owner) {
        this.owner = owner;
    }

    @Override
    public void onDone() {
        // The clean dialog is closed first, then the themes reload once the cache clear reports
        // done.
        owner.activity.cleanDialog.dismiss();
        owner.activity.checkBatteryOptimization();
        owner.activity.loadThemes(true);
    }
}
