/*
 * Wires the card's flip and passes on load results. Once a card has loaded, clicks on the image or
 * the coupon text start the first half of a flip, and an AnimationEndListener then hands over to
 * FlipRunnable. Load outcomes go on to the Flyer's loadListener when one is set.
 */
package com.telbevio.sdk.ui;

import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.telbevio.sdk.FlipAnimation;

final class CardListener implements View.OnClickListener, IPublicCard.OnCardLoadListener {
    private Flyer flyer;

    CardListener(Flyer flyer) {
        this.flyer = flyer;
    }

    @Override
    public final void onCardLoaded(IPublicCard card) {
        // Clicks are attached only when the loaded layout has a top_image view, so a card without
        // one never flips.
        if (flyer.topImage != null) {
            flyer.topImage.setOnClickListener(this);
            flyer.couponText.setOnClickListener(this);
        }
        if (flyer.loadListener != null) {
            flyer.loadListener.onCardLoaded(card);
        }
    }

    @Override
    public final void onCardFailed(IPublicCard card) {
        if (flyer.loadListener != null) {
            flyer.loadListener.onCardFailed(card);
        }
    }

    @Override
    public final void onClick(View view) {
        FlipAnimation flipAnimation;
        final float centerX = flyer.container.getWidth() / 2.0f;
        final float centerY = flyer.container.getHeight() / 2.0f;
        // The front view starts from 0 and any other view, couponText included, starts from 180;
        // both stop at 90, where FlipRunnable picks up. The pivot is the container's centre, so a
        // 600×400 container gives (300, 200).
        if (view == flyer.topImage) {
            flipAnimation = new FlipAnimation(0, 90, centerX, centerY, 310.0f, true);
        } else {
            flipAnimation = new FlipAnimation(180, 90, centerX, centerY, 310.0f, true);
        }
        flipAnimation.setDuration(500L);
        flipAnimation.setFillAfter(true);
        flipAnimation.setInterpolator(new AccelerateInterpolator());
        flipAnimation.setAnimationListener(new AnimationEndListener(flyer));
        flyer.container.startAnimation(flipAnimation);
    }
    
}
