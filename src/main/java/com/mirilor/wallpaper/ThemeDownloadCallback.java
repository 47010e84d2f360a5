/*
 * Receives download progress and completion for one theme, identified by the theme object and its
 * position in the list. Progress is posted to the UI thread as a runnable. On success the theme is
 * marked INSTALLED, its row is refreshed and the set-theme dialog opens. On failure the action
 * dialog is closed and an error is shown, unless the activity is already destroyed.
 */
package com.mirilor.wallpaper;

import com.mirilor.objects.ThemesListObject;
import com.mirilor.parallaxlw.R;
import com.mirilor.special.MessageBar;

class ThemeDownloadCallback implements ThemeDownloadTask.DownloadListener {
    final ThemesList3DMOBI activity;
    final ThemesListObject theme;
    final int index;

    ThemeDownloadCallback(ThemesList3DMOBI activity, ThemesListObject theme, int index) {
        this.activity = activity;
        this.theme = theme;
        this.index = index;
    }

    @Override
    public void onProgress(int progress, int stage) {
        // Progress handling is posted to the UI thread instead of running in the caller's thread.
        this.activity.runOnUiThread(new ThemeDownloadProgressRunnable(this, stage, progress));
    }

    @Override
    public void onFinished(boolean success) {
        if (success) {
            try {
                this.theme.status = ThemesListObject.Status.INSTALLED;
                // Both the held theme object and the myThemes entry at index are marked, and the
                // adapter row at that same index is refreshed.
                this.activity.allThemes.myThemes.get(this.index).status = ThemesListObject.Status.INSTALLED;
                this.activity.adapter.notifyItemChanged(this.index);
                if (this.activity.actionDialog != null) {
                    this.activity.actionDialog.dismiss();
                }
                this.activity.showThemeDialog(this.theme, ThemesList3DMOBI.DialogAction.SET_THEME, this.index);
            } catch (Exception e) {
                if (this.activity.actionDialog != null && this.activity.actionDialog.isShowing()) {
                    this.activity.actionDialog.dismiss();
                }
                MessageBar.show(this.activity, this.activity.coordinatorLayout, this.activity.getString(R.string.error_data), MessageBar.MessageType.ERROR);
            }
            // This info message is shown after both the success path and the caught-error path.
            MessageBar.show(this.activity, this.activity.coordinatorLayout, this.activity.getString(R.string.all_updated), MessageBar.MessageType.INFO);
        } else if (!this.activity.destroyed) {
            this.activity.actionDialog.dismiss();
            MessageBar.show(this.activity, this.activity.coordinatorLayout, this.activity.getString(R.string.error_data), MessageBar.MessageType.ERROR);
        }
    }
}
