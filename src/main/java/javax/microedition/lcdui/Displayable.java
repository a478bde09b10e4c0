package javax.microedition.lcdui;

import java.util.Vector;

/**
 * Base of everything that can be made current on the Display. The Display (and the view when the
 * window gains or loses focus) switches the current state through setStateCurrent(), which calls
 * the onSetCurrent()/onUnsetCurrent() hooks once per change.
 */
public abstract class Displayable {
    
    /**
     * Read by Screen when it builds and retitles its dialog.
     */
    String strTitle = null;
    
    /**
     * Gets the commands of this displayable; Screen calls it from its buttons.
     */
    CommandListener commandListener = null;
    
    private final Vector commands = new Vector();
    
    private volatile boolean bStateCurrent = false;
    
    public Displayable() {
        
    }
    
    /**
     * Only a real change of state reaches the hooks, so a repeated show or hide does nothing.
     */
    void setStateCurrent(boolean current) {
        
        // The commands lock also guards bStateCurrent, so only one of two racing calls sees the
        // change. The hooks run after the lock is released.
        synchronized (commands) {
            if (bStateCurrent == current)
                return;
            bStateCurrent = current;
        }
        
        if (current)
            onSetCurrent();
        else
            onUnsetCurrent();
    }
    
    protected void onSetCurrent() {
        
    }
    
    protected void onUnsetCurrent() {
        
    }
    
    public void setTitle(String title) {
        
        strTitle = title;
    }
    
    /**
     * A command already added is not added twice.
     */
    public void addCommand(Command cmd) {
        
        synchronized (commands) {
            // Command does not override equals(), so this compares identity. Two Commands with the
            // same label are both added.
            if (!commands.contains(cmd))
                commands.addElement(cmd);
        }
    }
    
    public void removeCommand(Command cmd) {
        
        synchronized (commands) {
            // Removing a command that was never added does nothing.
            commands.removeElement(cmd);
        }
    }
    
    /**
     * Replaces the listener; null removes it.
     */
    public void setCommandListener(CommandListener listener) {
        
        commandListener = listener;
    }
    
    public abstract int getWidth();
    
    public abstract int getHeight();
    
    public boolean isShown() {
        
        // This is true from setStateCurrent(true) until setStateCurrent(false).
        return bStateCurrent;
    }
}
