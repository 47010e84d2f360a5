package com.mirilor.wallpaper;

import android.widget.ProgressBar;

/**
 * Posted to the UI thread by SoundInstallCallback.onProgress.
 */
class SoundProgressRunnable implements Runnable {
    final SoundInstallCallback task;
    final int progress;

    SoundProgressRunnable(SoundInstallCallback task, int progress) {
        this.task = task;
        this.progress = progress;
    }

    @Override
    public void run() {
        try {

            // Creates a bar if none exists; progress is a percentage from 0 to 100, and any
            // failure is ignored.
            if (task.list.progressBar == null)
                task.list.progressBar = new ProgressBar(task.list, null, android.R.attr.progressBarStyleHorizontal);
            task.list.progressBar.setIndeterminate(false);
            task.list.progressBar.setMax(100);
            task.list.progressBar.setProgress(progress);
        } catch (Exception ex) {

        }
    }
}
