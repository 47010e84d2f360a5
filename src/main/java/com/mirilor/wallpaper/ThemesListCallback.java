/*
 * Applies the outcome of a theme-list download to a ThemesList3DMOBI screen. onRawResult hands the
 * chosen image host to the grid adapter. onResult then loads the list's likes and themes into the
 * grid, stores the list as allThemes, stops the refresh spinner and rebuilds the menu, and on any
 * non-OK status it shows the error bar. The activity's adapter, refreshLayout and allThemes are
 * the shared state written here.
 */
package com.mirilor.wallpaper;

import com.mirilor.objects.AllThemesList;
import com.mirilor.parallaxlw.R;
import com.mirilor.special.MessageBar;

import javax.net.ssl.HttpsURLConnection;

/**
 * Receives the theme list download of ThemesList3DMOBI and shows its result in the grid.
 */
class ThemesListCallback implements ThemesListDownloader.ThemesCallback {
    final ThemesList3DMOBI activity;

    ThemesListCallback(ThemesList3DMOBI activity) {
        this.activity = activity;
    }

    /**
     * The previews load from the image host the download chose.
     */
    @Override
    public void onRawResult(String url, String hostUrl) {
        activity.adapter.setServerUrl(hostUrl);
    }

    @Override
    public void onResult(int result, AllThemesList list) {
        // A failed load that comes back with the stored list shows that list, then the error bar.
        if (list != null) {
            try {
                activity.adapter.setLikesMap(list.allLikes);
                // The grid is diffed against the old list first; only then does the new list,
                // with its likes and categories, become allThemes.
                activity.updateThemeList(list.myThemes, false, 0);
                activity.allThemes = list;
            } catch (Exception e) {
                // If applying the list throws, allThemes keeps the previous list, yet the spinner
                // still stops and the menu is still rebuilt below.
                MessageBar.show(activity, activity.coordinatorLayout, activity.getString(R.string.error_data), MessageBar.MessageType.ERROR);
            }
            activity.refreshLayout.setRefreshing(false);
            // The options menu is built again so the server's categories appear in it.
            activity.invalidateOptionsMenu();
        }
        // A null list with HTTP_OK changes nothing on screen.
        if (result != HttpsURLConnection.HTTP_OK) {
            // Once the screen is destroyed, a failed load is dropped without touching the views.
            if (activity.destroyed) return;
            activity.refreshLayout.setRefreshing(false);
            MessageBar.show(activity, activity.coordinatorLayout, activity.getString(R.string.error_data), MessageBar.MessageType.ERROR);
        }
    }

    @Override
    public void onProgress(int percent) {

    }
}
