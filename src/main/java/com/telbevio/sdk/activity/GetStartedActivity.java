/*
 * Portrait-only intro pager that advances itself every AutoScrollTask.SCROLL_DELAY ms until the
 * user touches it. The touch listener cancels the pending auto-scroll and restores the default
 * scroller. PageChangeListener moves the marker and hides skip on the last page. The skip button
 * and a button tap reported by a page fragment both go through SkipClickListener, which opens the
 * entry activity and finishes this one.
 */
package com.telbevio.sdk.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.SmoothViewPager;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;

import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.fragment.ButtonTapListener;
import com.telbevio.sdk.locale.LocalizedActivity;

public class GetStartedActivity extends LocalizedActivity implements View.OnTouchListener, ButtonTapListener
{

    private SmoothViewPager pager;
    /**
     * Package-visible so PageChangeListener can update the markers and the skip button.
     */
    RadioGroup markers;
    View skipButton;

    private FragmentPagerAdapter pagerAdapter;

    private Handler autoScrollHandler;
    private AutoScrollTask autoScrollTask;
    private SkipClickListener skipListener;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        super.onCreate( savedInstanceState );
        setContentView( ResourceHelper.getLayoutId( this, "get_started_pager" ) );

        // hide actionbar on old devices
        if ( Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1 ) {
            // On API level 10 and below the hide call is wrapped so a failure to reach the action
            // bar does not stop the screen from opening.
            try {
                getSupportActionBar().hide();
            }
            catch ( Exception e ) {
                // just eat exception ...
            }
        }

        // listener to handle click on skip button
        skipListener = new SkipClickListener( this );

        pager = (SmoothViewPager)findViewById( ResourceHelper.getResId( this, "pager" ) );
        markers = (RadioGroup)findViewById( ResourceHelper.getResId( this, "gs_markers" ) );
        skipButton = findViewById( ResourceHelper.getResId( this, "skip_button" ) );
        skipButton.setOnClickListener( skipListener );

        pagerAdapter = new PagerAdapter( getSupportFragmentManager() );

        pager.setAdapter( pagerAdapter );
        pager.setOnTouchListener( this );
        pager.setOnPageChangeListener( new PageChangeListener( this ) );

        autoScrollHandler = new Handler();
        autoScrollTask = new AutoScrollTask( pager, autoScrollHandler );
        // The first step runs after one full delay; AutoScrollTask re-posts itself until it
        // reaches the last page.
        autoScrollHandler.postDelayed( autoScrollTask, AutoScrollTask.SCROLL_DELAY );
    }

    @Override
    public boolean onTouch( View v, MotionEvent event ) {

        autoScrollHandler.removeCallbacks( autoScrollTask ); // remove the auto scroll whenever we touch screen
        pager.setDefaultScroller(); // replace Custom scroller with default one
        // Returning false leaves the touch to the pager, so swiping still works after auto-scroll
        // stops.
        return false;
    }

    @Override
    public void onConfigurationChanged( Configuration newConfig ) {
        super.onConfigurationChanged( newConfig );
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public MenuInflater getMenuInflater() {
        return null;
    }

    @Override
    public final void onButtonTap( View v ) {
        if ( skipListener != null ) {
            skipListener.onClick( v );
        }
    }
}
