package com.telbevio.sdk;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.telbevio.sdk.ui.Banner;

/**
 * Touches of a banner's web view: a tap tracks the click on the ad; a banner that is not
 * scrollable swallows moves, so its page stays in place.
 */
public final class BannerTouchListener implements View.OnTouchListener {

    private Banner banner;
    private boolean scrollable;
    private boolean moved;
    /**
     * Position of the down event, used to measure how far the finger travelled.
     */
    private float downX, downY;

    public BannerTouchListener(Banner banner, boolean scrollable) {
        this.banner = banner;
        this.scrollable = scrollable;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Travel within the system touch slop still counts as a tap.
                int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop) {
                    moved = true;
                }
                // Consuming moves keeps a non-scrollable banner's page still; a scrollable banner
                // passes them on.
                return !scrollable;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    // A release that never passed the slop is a click on the ad.
                    banner.handleClick();
                }
                break;
            default:
                break;
        }
        // the web view still gets the touch, so links in the ad work
        return false;
    }

}
