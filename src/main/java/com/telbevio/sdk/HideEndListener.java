/*
 * Animation listener that acts only when a flyer's slide-out animation ends; start and repeat are
 * ignored.
 */
package com.telbevio.sdk;

import android.view.animation.Animation;

import com.telbevio.sdk.ui.Flyer;

/**
 * When a flyer's slide-out ends, hides the flyer and its container.
 */
public final class HideEndListener implements Animation.AnimationListener {

    private Flyer flyer;

    public HideEndListener(Flyer flyer) {
        this.flyer = flyer;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // Hiding without animation means this step adds no new animation of its own.
        Flyer.hideWithoutAnimation(flyer);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

}
