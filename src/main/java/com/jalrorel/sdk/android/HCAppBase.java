/*
 * Gives controller subclasses empty lifecycle hooks and input handlers that return false. A
 * subclass overrides only what it needs, and unhandled events fall through to the activity
 * defaults. Shared state comes from static fields of AppCtrl: context for the activity and
 * appcontrol for the object behind getDnach and stop.
 */
package com.jalrorel.sdk.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.Map;

import javax.microedition.khronos.opengles.GL11;

/**
 * Base class for application controllers; lifecycle and input hooks do nothing by default.
 */
public abstract class HCAppBase {

    /** application context */
    public final Activity getContext()
    {
        return AppCtrl.context;
    }

    protected void onCreate(Bundle savedInstanceState)
    {
    }

    protected void onStart()
    {
    }
    
    protected void onResume()
    {
    }
    
    protected void onPause()
    {
    }
    
    protected void onStop()
    {
    }

    protected void onDestroy()
    {
    }
    
    protected void onNewIntent(Intent intent)
    {
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }

    protected void onSaveInstanceState(Bundle outState)
    {
    }

    protected void onWindowFocusChanged(boolean hasFocus)
    {
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
    }

    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Returning false tells Application to pass the event on to the platform default handler.
        return false;
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        return false;
    }

    public boolean dispatchTrackballEvent(MotionEvent event) {
        return false;
    }

    public boolean onBackPressed()
    {
        return false;
    }

    public void onSetupFrame(GL11 gl) {        
    }

    /** access to the s4e environment */
    public final Map getDnach()
    {
        return AppCtrl.appcontrol.getDnach();
    }

    public void stop()
    {
        // Destroys AppCtrl.appcontrol; any exception is printed and ignored, so stop itself does
        // not throw.
        try {
            AppCtrl.appcontrol.destroy();
        } catch(Exception ignore) {
            ignore.printStackTrace();
        }
    }
}
