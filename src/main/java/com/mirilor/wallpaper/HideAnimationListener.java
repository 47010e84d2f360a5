/*
 * Finishes hiding the preview's effects panel: when the hide animation ends, the panel becomes
 * invisible and the preview's shown flag is cleared.
 */
package com.mirilor.wallpaper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class HideAnimationListener extends AnimatorListenerAdapter {
    final GLPreview preview;

    HideAnimationListener(GLPreview owner) {
        this.preview = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        preview.effectsContainer.setVisibility(View.INVISIBLE);
        preview.effectsShown = false;
    }
}
