package com.telbevio.sdk.activity;

import android.os.Handler;
import android.support.v4.view.SmoothViewPager;
import android.support.v4.view.SmoothScroller;

/**
 * Small utility class for automatic scrolling ViewPager.
 */
final class AutoScrollTask implements Runnable
{
    private SmoothViewPager pager;
    private Handler handler;

    /**
     * Reposts itself on the given handler, so the activity cancels it with removeCallbacks on the
     * same handler.
     */
    AutoScrollTask( SmoothViewPager pager, Handler handler ) {
        this.pager = pager;
        this.handler = handler;
    }

    @Override
    public final void run() {
        int i = pager.getCurrentItem();
        // The smooth scroller is installed only while on page 0, so it is applied once at the
        // start of auto scrolling.
        if ( i == 0 ) {
            SmoothScroller sourceScroll = new SmoothScroller( pager.getContext() );
            pager.setScroller( sourceScroll ); // custom scroller for the automatic scrolling
        }
        // With 3 pages, n = 2, so the pager moves 0 to 1 to 2, one step every 5000 ms, and then
        // stops.
        int n = pager.getAdapter().getCount() - 1;
        // continue until we reach the end of get started fragments
        if ( i < n ) {
            int count = pager.getCurrentItem() + 1;
            pager.setCurrentItem( count, true );
            handler.postDelayed( this, SCROLL_DELAY );
        }
        else {
            pager.setDefaultScroller(); //replace scroller in case the user hasn't touched screen
        }
    }

    static final long SCROLL_DELAY = 5000;
}
