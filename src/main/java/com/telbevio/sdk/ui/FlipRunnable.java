/*
 * Runs the second half of a flip once the first half has turned the container edge-on: it swaps
 * which face is visible, moves focus to it and rotates from 90 to that face's resting angle.
 */
package com.telbevio.sdk.ui;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.telbevio.sdk.FlipAnimation;

final class FlipRunnable implements Runnable {

    private Flyer flyer;

    FlipRunnable(Flyer flyer) {
        this.flyer = flyer;
    }

    public final void run() {
        final float centerX = flyer.container.getWidth() / 2.0f;
        final float centerY = flyer.container.getHeight() / 2.0f;
        FlipAnimation rotation;
        // A hidden topImage means the back was showing, so the front returns and the turn ends at
        // 0; otherwise the back appears and the turn ends at 180.
        if (flyer.topImage.getVisibility() != View.VISIBLE) {
            flyer.backText.setVisibility(View.GONE);
            flyer.topImage.setVisibility(View.VISIBLE);
            flyer.topImage.requestFocus();
            rotation = new FlipAnimation(90, 0, centerX, centerY, 310.0f, false);
        } else {
            flyer.topImage.setVisibility(View.GONE);
            flyer.backText.setVisibility(View.VISIBLE);
            flyer.backText.requestFocus();
            rotation = new FlipAnimation(90, 180, centerX, centerY, 310.0f, false);
        }
        rotation.setDuration(500L);
        rotation.setFillAfter(true);
        // Decelerating here mirrors the accelerating first half, so the turn slows as it lands.
        rotation.setInterpolator(new DecelerateInterpolator());
        flyer.container.startAnimation(rotation);
    }
}
