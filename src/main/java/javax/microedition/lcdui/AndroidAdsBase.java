/*
 * Drives a banner ad view inside an Android layout from a background worker thread that hands each
 * view change to the UI thread. prepare stores the settings and starts the worker. The worker adds
 * the view, waits for the subclass to report a load result through received, then loops, acting on
 * the show, hide and rotate flags set by the public static methods. runTask passes a task code
 * through the shared volatile runTask field and polls until run resets it. Without overlay,
 * showing or hiding moves the global canvas offset and height by the banner height.
 */
package javax.microedition.lcdui;

import android.graphics.Color;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.jalrorel.sdk.android.AppCtrl;

public abstract class AndroidAdsBase
	implements Runnable, Animation.AnimationListener
{
	/**
	 * When greater than zero, the worker toggles the banner on its own: shown for this many
	 * seconds, then hidden for ads_auto_hide_time seconds. In this mode isBannerShown reports
	 * bEnabled instead of bStateShow.
	 */
	protected static int ads_auto_show_time;
	protected static int ads_auto_hide_time;
	protected static int ads_auto_refresh_seconds = 180;
	protected static boolean ads_location_top = true;
	protected static boolean ads_overlay = true;
	
	private static final int RECEIVE_STATUS_NONE = 0;
	private static final int RECEIVE_STATUS_FAILED = 1;
	private static final int RECEIVE_STATUS_RECEIVED = 2;
	
	/**
	 * Set by received; isReceived blocks the worker while this is still NONE.
	 */
	private volatile int receiveStatus = RECEIVE_STATUS_NONE;
	/**
	 * Handoff slot between the worker and the UI thread. It holds the pending task code and is
	 * reset to TASK_NONE in run's finally block, which is what waitTask polls for.
	 */
	private volatile int runTask = TASK_NONE;
	
	/**
	 * Marks the first run call, which executes on the new worker thread rather than on the UI
	 * thread.
	 */
	private static final int TASK_WORKING_THREAD = -1;
	private static final int TASK_NONE = 0;
	private static final int TASK_SHOW = 1;
	private static final int TASK_HIDE = 2;
	private static final int TASK_ROTATE = 3;
	private static final int TASK_INIT = 4;
	private static final int TASK_DEINIT = 5;
	
	private static Animation anmShow;
	private static Animation anmHide;
	
	private static View adView;
	
	private static LinearLayout mainLayout;
	
	private static volatile boolean bWorkRun;
	private static volatile boolean bEnabled;
	/**
	 * bStateShow is the requested state and bStateShowInternal the state last applied by the
	 * worker; the worker acts whenever they differ.
	 */
	private static volatile boolean bStateShow;
	private static volatile boolean bStateShowInternal;

	@SuppressWarnings("unused")
	public static void init( int i_show_time, int i_hide_time, int i_refresh_time, boolean b_loc_top, boolean b_overlay )
	{
		throw new RuntimeException("empty init()");
	}

	public static final void deinit()
	{
		// Stops the worker loop, then polls up to 90 times at 30 ms, about 2.7 s in all, for the
		// worker to clear adView after its final deinit task.
		bWorkRun = false;
		Thread.yield();
		for ( int i = 0 ; ( adView != null )&&( i < 90 ) ; ++i )
		{
			SystemClock.sleep(30);
		}
	}
	
	public static final void show()
	{
		if ( isBannerShown() ) return;
		bEnabled = true;
		bStateShow = true;
	}
	
	public static final void hide()
	{
		if ( !isBannerShown() ) return;
		bEnabled = false;
		bStateShow = false;
	}
	
	private static volatile boolean bRotate;
	
	public static final void rotate()
	{
		bRotate = true;
	}
	
	public static final boolean isBannerShown()
	{
		// With ads_auto_show_time of 10, a banner in its hidden phase still counts as shown while
		// bEnabled is true.
		return ( ( ads_auto_show_time > 0 ) ? bEnabled : bStateShow );
	}
	
	protected static final void prepare( 
		AndroidAdsBase adsMessage, 
		int i_show_time, 
		int i_hide_time, 
		int i_refresh_time, 
		boolean b_loc_top,
		boolean b_overlay )
	{
		// Allows one worker at a time: a call made while a view exists or the loop runs is
		// ignored.
		if ( ( adView != null )||( bWorkRun ) ) return;
		ads_auto_show_time = i_show_time;
		ads_auto_hide_time = i_hide_time;
		ads_auto_refresh_seconds = i_refresh_time;
		ads_location_top = b_loc_top;
		ads_overlay = b_overlay;
		
        mainLayout = AppCtrl.getAddLayout();
        
		// Without auto timing the banner is enabled from the start, so show and hide work only
		// through bStateShow.
		if ( ads_auto_show_time < 1 ) bEnabled = true;
		// Makes the new thread's run call dispatch to workingThread.
		adsMessage.runTask = TASK_WORKING_THREAD;
		bWorkRun = true;
		( new Thread( adsMessage ) ).start();
		Thread.yield();
	}
	
	abstract protected void onDestroy( View showView );
	abstract protected void setNextBanner( View showView );
	abstract protected View getView();

	protected void received( boolean bSuccess )
	{
		receiveStatus = ( bSuccess ) ? RECEIVE_STATUS_RECEIVED : RECEIVE_STATUS_FAILED;
	}

	private boolean isReceived()
	{
		while ( receiveStatus == RECEIVE_STATUS_NONE )
		{
			SystemClock.sleep(40);
		}
		return ( receiveStatus == RECEIVE_STATUS_RECEIVED );
	}

	public void setVisibility( int visibility )
	{
        if ( mainLayout != null ) mainLayout.setVisibility( visibility );
        if ( adView != null ) adView.setVisibility( visibility );
	}
	
	// Posts a task to the UI thread and waits for it to finish (init is not waited for)
	private final synchronized void runTask( int task )
	{
        // Waits out any earlier task so a pending code is not overwritten; synchronized stops two
        // callers from interleaving here.
        waitTask();
        runTask = task;
        AppCtrl.context.runOnUiThread( this );
        Thread.yield();
        if ( task != TASK_INIT ) waitTask();
	}
	
	private final void waitTask()
	{
        while ( runTask != TASK_NONE ) SystemClock.sleep(10);
	}
	
	@Override
	public void run()
	{
		try
		{
			switch ( runTask )
			{
			case TASK_SHOW:
				setVisibility( View.VISIBLE );
				if ( ads_overlay ) adView.startAnimation(anmShow);
				break;
			case TASK_HIDE:
				if ( ads_overlay )
				{
					adView.startAnimation(anmHide);
				}
				else
				{
					setVisibility( View.GONE );
				}
				break;
				
			case TASK_WORKING_THREAD:
				// Cleared before workingThread so that its first runTask call does not block in
				// waitTask on this value.
				runTask = TASK_NONE;
				workingThread();
				break;
				
			case TASK_ROTATE:
				setNextBanner( adView );
				break;

			case TASK_INIT:
				if ( adView == null ) 
				{
					// Runs on the UI thread: the view is built, left GONE and added to mainLayout,
					// and it stays hidden until a SHOW task.
					adView = getView();
					if ( ads_overlay )
					{
						anmShow = new AlphaAnimation( 0.0f, 1.0f );
						anmShow.setDuration( 800 );
						anmShow.setAnimationListener(this);
						
						anmHide = new AlphaAnimation( 1.0f, 00.0f );
						anmHide.setDuration( 800 );
						anmHide.setAnimationListener(this);
					}
					else
					{
						adView.setBackgroundColor( Color.BLACK );
					}
					
					mainLayout.setGravity( ads_location_top ? Gravity.TOP : Gravity.BOTTOM );
					setVisibility( View.GONE );
					mainLayout.addView( adView, new LinearLayout.LayoutParams(
									  LinearLayout.LayoutParams.MATCH_PARENT, 
									  LinearLayout.LayoutParams.WRAP_CONTENT ) );
				}
				break;
			case TASK_DEINIT:
				setVisibility(View.GONE);
				if ( ( adView != null )&&( mainLayout != null ) ) 
				{
					mainLayout.removeView( adView );
					onDestroy( adView );
				}
				break;
			}
		}
		finally
		{
			runTask = TASK_NONE;
		}
	}

	private static volatile int iAdHeight;
	
	private void workingThread()
	{
		runTask( TASK_INIT );

		// A failed load removes the view and ends the worker without entering the loop.
		if ( !isReceived() )
		{
			runTask( TASK_DEINIT );
			return;
		}
		
		long minTime = 0;
		
		while( bWorkRun )
		{
			if ( bRotate )
			{
				bRotate = false;
				// Rotation takes the same surface holder monitor as workingThreadShow and
				// workingThreadHide.
				synchronized ( AndroidUtils.midletview.surfHolder )
				{
					runTask( TASK_ROTATE );
				}
			}
			if ( bStateShowInternal != bStateShow )
			{
				if ( bStateShow )
				{
					workingThreadShow();
					if ( ads_auto_show_time > 0 )
					{
						// For example, a show time of 15 sets the next toggle 15000 ms after
						// showing.
						minTime = ( System.currentTimeMillis() + (ads_auto_show_time*1000) );
					}
				}
				else
				{
					workingThreadHide();
					if ( ads_auto_show_time > 0 )
					{
						minTime = ( System.currentTimeMillis() + (ads_auto_hide_time*1000) );
					}
				}
				bStateShowInternal = bStateShow;
			}
			// Polls every 100 ms until the request changes, the loop is stopped, or a rotation is
			// requested.
			while ( ( bStateShowInternal == bStateShow )&&( bWorkRun )&&( !bRotate ) )
			{
				if (
					( ads_auto_show_time > 0 )&&
					( bStateShowInternal == bStateShow )&&
					( bEnabled )&&
					( System.currentTimeMillis() >= minTime )
				)
				{
					// The auto toggle only flips the requested state; the outer loop then applies
					// it.
					bStateShow = !bStateShow;
					break;
				}
				SystemClock.sleep(100);
			}
		}
		
		// On stop, a non-overlay banner first gives back its canvas space; an overlay banner is
		// simply removed by DEINIT.
		if ( bStateShowInternal )
		{
			if ( !ads_overlay ) workingThreadHide();
			bStateShowInternal = false;
		}
		runTask( TASK_DEINIT );
		// Cleared last, so the polling loop in deinit sees that the worker has finished.
		adView = null;
	}
	
	private void workingThreadShow()
	{
		if ( AndroidUtils.midletview == null ) return;
		synchronized ( AndroidUtils.midletview.surfHolder ) 
		{
			runTask( TASK_SHOW );

			if ( !ads_overlay )
			{
				// The height is measured once, polling every 40 ms until layout gives a nonzero
				// value, and cached in the static iAdHeight.
				if ( iAdHeight == 0 )
				{
					while ( adView.getHeight() < 1 ) SystemClock.sleep(40);
					iAdHeight = adView.getHeight();
					Log.i("Activity", "ViewCode: " + iAdHeight );
				}
				// With a 50 px banner at the top, the canvas origin moves down by 50 and its
				// height shrinks by 50; at the bottom only the height shrinks.
				if ( ads_location_top ) MidletView.iGlobalCanvasDY += iAdHeight;
				MidletView.iGlobalCanvasDH-= iAdHeight;
				AndroidUtils.midletview.setCanvasSize( -1, -1 );
			}
		}
	}
	
	private void workingThreadHide()
	{
		if ( AndroidUtils.midletview == null ) return;
		synchronized ( AndroidUtils.midletview.surfHolder )
		{
			if ( !ads_overlay )
			{
				// Undoes exactly the shift made in workingThreadShow, using the same cached
				// height.
				if ( ads_location_top ) MidletView.iGlobalCanvasDY -= iAdHeight;
				MidletView.iGlobalCanvasDH += iAdHeight;
				AndroidUtils.midletview.setCanvasSize( -1, -1 );
			}
			runTask( TASK_HIDE );
		}
	}

	@Override
	public void onAnimationStart( Animation animation ) { }

	@Override
	public void onAnimationEnd( Animation animation ) 
	{
		// An overlay hide fades out first; the view is set GONE only once the fade ends.
		if ( ( ads_overlay )&&( animation == anmHide ) ) setVisibility( View.GONE );
	}

	@Override
	public void onAnimationRepeat( Animation animation ) { }
}
