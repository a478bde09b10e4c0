package com.telbevio.sdk;

import android.view.MotionEvent;
import android.view.View;

import com.telbevio.sdk.ui.Banner;

/**
 * Touches of a banner's web view: a tap tracks the click on the ad; a banner that is not
 * scrollable swallows moves, so its page stays in place.
 */
public final class BannerTouchListener implements View.OnTouchListener {

    private Banner banner;
    private boolean scrollable;

    public BannerTouchListener(Banner banner, boolean scrollable) {
        this.banner = banner;
        this.scrollable = scrollable;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                return !scrollable;
            case MotionEvent.ACTION_UP:
                banner.handleClick();
                break;
            default:
                break;
        }
        // the web view still gets the touch, so links in the ad work
        return false;
    }

}
