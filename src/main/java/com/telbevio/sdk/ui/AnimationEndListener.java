/*
 * Chains the second half of a card flip: when the first-half animation ends, it posts a
 * FlipRunnable to the container, which swaps the faces.
 */
package com.telbevio.sdk.ui;

import android.view.animation.Animation;

final class AnimationEndListener implements Animation.AnimationListener {

    private Flyer flyer;

    AnimationEndListener(Flyer flyer) {
        this.flyer = flyer;
    }

    public final void onAnimationStart(Animation animation) {

    }

    public final void onAnimationEnd(Animation animation) {
        flyer.container.post(new FlipRunnable(flyer));
    }

    public final void onAnimationRepeat(Animation animation) {

    }
}
