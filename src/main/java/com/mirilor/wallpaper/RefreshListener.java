/*
 * Turns a swipe-to-refresh gesture into a themes reload by calling loadThemes with true on the
 * themes list activity.
 */
package com.mirilor.wallpaper;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final ThemesList3DMOBI activity;

    RefreshListener(ThemesList3DMOBI activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.loadThemes(true);
    }
}
