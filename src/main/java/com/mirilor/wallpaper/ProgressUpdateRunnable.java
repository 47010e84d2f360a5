package com.mirilor.wallpaper;

import android.widget.ProgressBar;

import com.mirilor.parallaxlw.R;

/**
 * Runs on the UI thread to move one of four progress bars. Each bar is capped at 100, so progress
 * is read as a percentage.
 */
class ProgressUpdateRunnable implements Runnable {
    final ThemeDownloadCallback outer;
    final int what;
    final int progress;

    ProgressUpdateRunnable(ThemeDownloadCallback outer, int what, int progress) {
        this.outer = outer;
        this.what = what;
        this.progress = progress;
    }

    @Override
    public void run() {
        // Stage 0 is info_pb, 1 is back_pb, 2 is middle_pb and 3 is front_pb. Any other stage is
        // ignored.
        int i = this.what;
        if (i != 0) {
            if (i != 1) {
                if (i != 2) {
                    if (i == 3) {
                        ((ProgressBar) outer.activity.progressView.findViewById(R.id.front_pb)).setMax(100);
                        ((ProgressBar) outer.activity.progressView.findViewById(R.id.front_pb)).setProgress(this.progress);
                    }
                } else {
                    ((ProgressBar) outer.activity.progressView.findViewById(R.id.middle_pb)).setMax(100);
                    ((ProgressBar) outer.activity.progressView.findViewById(R.id.middle_pb)).setProgress(this.progress);
                }
            } else {
                ((ProgressBar) outer.activity.progressView.findViewById(R.id.back_pb)).setMax(100);
                ((ProgressBar) outer.activity.progressView.findViewById(R.id.back_pb)).setProgress(this.progress);
            }
        } else {
            ((ProgressBar) outer.activity.progressView.findViewById(R.id.info_pb)).setMax(100);
            ((ProgressBar) outer.activity.progressView.findViewById(R.id.info_pb)).setProgress(this.progress);
        }
    }
}
