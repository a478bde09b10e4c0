package com.telbevio.sdk;

import android.view.View;
import android.view.animation.Animation;

/**
 * When the slide-out of a top menu form (login or register) ends, the form is made GONE.
 */
public final class HideAnimationListener implements Animation.AnimationListener {

    private View form;

    public HideAnimationListener(View form) {
        this.form = form;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // GONE rather than INVISIBLE, so the hidden form gives up its space in the layout.
        form.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

}
