/*
 * Swipe-to-refresh handler that reloads the sounds, passing true to loadSounds each time the user
 * pulls down.
 */
package com.mirilor.wallpaper;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

class SoundsRefreshCallback implements SwipeRefreshLayout.OnRefreshListener {
    final SoundsList list;

    SoundsRefreshCallback(SoundsList list) {
        this.list = list;
    }

    @Override
    public void onRefresh() {
        list.loadSounds(true);
    }
}
