/*
 * Static entry points that forward lifecycle calls to the MIDlet held in AndroidUtils.midlet.
 * destroyApp retries once unconditionally after a refusal, and setState passes a state code
 * through.
 */
package javax.microedition.midlet;

import android.os.SystemClock;

import javax.microedition.lcdui.AndroidUtils;

public class LinkPackages 
{
	
	/**
	 * State codes passed to setState.
	 */
	public static final int STATE_NONE = 0;
	public static final int STATE_RUN = 1;
	public static final int STATE_PAUSE = 2;
	
	public static final void destroyApp( final boolean unconditional ) 
	{
		try 
		{
			AndroidUtils.midlet.destroyApp( unconditional );
		}
		catch (MIDletStateChangeException x1)
		{
            // After a MIDletStateChangeException, waits 50 ms and forces destruction with
            // unconditional true; a second refusal is ignored.
            try 
            {
            	SystemClock.sleep(50);
                AndroidUtils.midlet.destroyApp( true );
                
            }
            catch (MIDletStateChangeException x2)
            {}
        }
	}

	public static final void setState( int state )
	{
		AndroidUtils.midlet.setState(state);
	}
	
}
