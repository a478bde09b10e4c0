package javax.microedition.midlet;

import com.jalrorel.sdk.android.AppCtrl;

/**
 * Application driven by the Android activity: LinkPackages passes the activity's run and pause
 * states on through setState() and asks for destruction through destroyApp().
 */
public abstract class MIDlet {
    
    /**
     * Volatile because notifyDestroyed() and the refusal branch write it without taking the lock.
     */
    private volatile int iState = LinkPackages.STATE_NONE;
    
    protected MIDlet() {
        
    }
    
    protected abstract void startApp() throws MIDletStateChangeException;
    
    protected abstract void pauseApp();
    
    protected abstract void destroyApp(boolean unconditional) throws MIDletStateChangeException;
    
    /**
     * Entering STATE_RUN calls startApp(), entering STATE_PAUSE calls pauseApp(); a state that is
     * already set does nothing. A MIDlet that refuses to start stays paused.
     */
    final void setState(int state) {
        
        // Only the check and the write hold the lock; startApp() and pauseApp() run after it is
        // released.
        synchronized (this) {
            if (iState == state)
                return;
            iState = state;
        }
        
        if (state == LinkPackages.STATE_RUN) {
            try {
                startApp();
            }
            catch (MIDletStateChangeException e) {
                // The refusal goes back to pause without calling pauseApp(); a later STATE_RUN
                // differs from this state, so startApp() is tried again.
                iState = LinkPackages.STATE_PAUSE;
            }
        }
        else if (state == LinkPackages.STATE_PAUSE) {
            pauseApp();
        }
    }
    
    /**
     * The MIDlet has cleaned up itself: it leaves every state and its activity is finished,
     * without destroyApp() being called.
     */
    public final void notifyDestroyed() {
        
        iState = LinkPackages.STATE_NONE;
        // With no activity set, only the state is cleared.
        if (AppCtrl.context != null)
            AppCtrl.context.finish();
    }
}
