/*
 * Only the end of the animation matters: it sets the layout's content wrap to GONE so the
 * collapsed content stops taking space. Start and repeat do nothing.
 */
package com.telbevio.sdk;

import android.view.View;
import android.view.animation.Animation;

import com.telbevio.sdk.ui.ExpandedLayout;

/**
 * Hides the content of an expandable block when its collapse slide ends.
 */
public final class ExpandAnimationListener implements Animation.AnimationListener {

    private ExpandedLayout layout;

    public ExpandAnimationListener(ExpandedLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // Doing this at the end rather than the start keeps the content visible while it slides.
        ExpandedLayout.getContentWrap(layout).setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

}
