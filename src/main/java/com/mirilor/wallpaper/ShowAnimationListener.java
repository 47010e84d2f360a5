/*
 * Marks the preview's effects panel as shown only after its show animation has finished;
 * HideAnimationListener clears the same flag.
 */
package com.mirilor.wallpaper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class ShowAnimationListener extends AnimatorListenerAdapter {


    final GLPreview preview;

    ShowAnimationListener(GLPreview owner) {

        this.preview = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        preview.effectsShown = true;
    }
}
