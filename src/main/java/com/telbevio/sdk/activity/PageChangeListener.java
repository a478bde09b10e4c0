/*
 * Keeps the intro markers and skip button in step with the pager. On each page selection it checks
 * the radio child at the same index and hides skip on the last one: with three markers, position 2
 * hides it and positions 0 and 1 show it.
 */
package com.telbevio.sdk.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * For pager.
 */
public final class PageChangeListener implements ViewPager.OnPageChangeListener
{

    private GetStartedActivity activity;

    public PageChangeListener( GetStartedActivity activity ) {
        this.activity = activity;
    }

    @Override
    public final void onPageScrollStateChanged( int state ) {
        // nothing to be done here
    }

    @Override
    public final void onPageScrolled( int i, float offset, int offsetPixels ) {
        // nothing to be done here
    }

    @Override
    public final void onPageSelected( int pos ) {
        int id = activity.markers.getChildAt( pos ).getId();
        activity.markers.check( id );
        boolean hide = pos == activity.markers.getChildCount() - 1;
        // INVISIBLE keeps the button's space, so the layout does not shift.
        int visibility = hide ? View.INVISIBLE : View.VISIBLE;
        activity.skipButton.setVisibility( visibility );
    }
}
