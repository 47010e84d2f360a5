/*
 * Posted to the UI thread during a theme download to move one of four progress bars in the
 * activity's progressView. The stage picks the bar by id, the bar's max is set to 100, and then
 * progress is written. Bars are looked up with findViewById on every run, so progressView and all
 * four bars must exist when this runs.
 */
package com.mirilor.wallpaper;

import android.widget.ProgressBar;

import com.mirilor.parallaxlw.R;

/**
 * Runs on the UI thread to move one of four progress bars. Each bar is capped at 100, so progress
 * is read as a percentage.
 */
class ThemeDownloadProgressRunnable implements Runnable {
    final ThemeDownloadCallback callback;
    final int stage;
    /**
     * Not clamped here; ProgressBar itself keeps the shown value within 0 and its max.
     */
    final int progress;

    ThemeDownloadProgressRunnable(ThemeDownloadCallback callback, int stage, int progress) {
        this.callback = callback;
        this.stage = stage;
        this.progress = progress;
    }

    @Override
    public void run() {
        // Stage 0 is info_pb, 1 is back_pb, 2 is middle_pb and 3 is front_pb. Any other stage is
        // ignored.
        if (stage != 0) {
            // The nested tests narrow to one bar: stage 2 with progress 40 fails the first two
            // tests and sets middle_pb to 40 of 100.
            if (stage != 1) {
                if (stage != 2) {
                    // A stage above 3 or below 0 fails this last test as well, so no bar changes.
                    if (stage == 3) {
                        ((ProgressBar) callback.activity.progressView.findViewById(R.id.front_pb)).setMax(100);
                        ((ProgressBar) callback.activity.progressView.findViewById(R.id.front_pb)).setProgress(this.progress);
                    }
                } else {
                    ((ProgressBar) callback.activity.progressView.findViewById(R.id.middle_pb)).setMax(100);
                    ((ProgressBar) callback.activity.progressView.findViewById(R.id.middle_pb)).setProgress(this.progress);
                }
            } else {
                ((ProgressBar) callback.activity.progressView.findViewById(R.id.back_pb)).setMax(100);
                ((ProgressBar) callback.activity.progressView.findViewById(R.id.back_pb)).setProgress(this.progress);
            }
        } else {
            ((ProgressBar) callback.activity.progressView.findViewById(R.id.info_pb)).setMax(100);
            ((ProgressBar) callback.activity.progressView.findViewById(R.id.info_pb)).setProgress(this.progress);
        }
    }
}
