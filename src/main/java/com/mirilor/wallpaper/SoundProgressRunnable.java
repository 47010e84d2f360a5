/*
 * UI-thread step that shows one download percentage on the sounds list's progress bar, creating a
 * horizontal bar on first use.
 */
package com.mirilor.wallpaper;

import android.widget.ProgressBar;

/**
 * Posted to the UI thread by SoundInstallCallback.onProgress.
 */
class SoundProgressRunnable implements Runnable {
    final SoundInstallCallback callback;
    final int progress;

    SoundProgressRunnable(SoundInstallCallback callback, int progress) {
        this.callback = callback;
        this.progress = progress;
    }

    @Override
    public void run() {
        try {

            // Creates a bar if none exists; progress is a percentage from 0 to 100, and any
            // failure is ignored.
            if (callback.list.progressBar == null)
                callback.list.progressBar = new ProgressBar(callback.list, null, android.R.attr.progressBarStyleHorizontal);
            // Forced determinate on every run so the value set below is shown as a fill.
            callback.list.progressBar.setIndeterminate(false);
            callback.list.progressBar.setMax(100);
            callback.list.progressBar.setProgress(progress);
        } catch (Exception ex) {

        }
    }
}
