/*
 * Runs a countdown shown on a button. Each tick shows the whole seconds left; at the end it sets a
 * shared flag and changes the button's label to an ad offer.
 */
package com.mirilor.wallpaper;

import android.os.CountDownTimer;
import android.widget.Button;

class AdCountdownTimer extends CountDownTimer {
    final GLPreview preview;
    final Button button;
    /**
     * A one-element array, so anyone holding the same array sees finished[0] become true once
     * onFinish runs.
     */
    final boolean[] finished;

    AdCountdownTimer(GLPreview preview, long millisInFuture, long countDownInterval, Button button, boolean[] finished) {
        super(millisInFuture, countDownInterval);
        this.preview = preview;
        this.button = button;
        this.finished = finished;
    }

    @Override
    public void onFinish() {
        finished[0] = true;
        button.setText("Watch an AD\nAnd Get it");
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division drops the fraction, so 2999 ms left shows as "2".
        button.setText(millisUntilFinished / 1000L + "");
    }
}
