package javax.microedition.midlet;

/**
 * MIDlet with no application of its own, for code that only needs a MIDlet to exist.
 */
public class EmptyMIDlet extends MIDlet {
    
    public EmptyMIDlet() {
        
        super();
    }
    
    /**
     * None of these callbacks throws, so setState() never falls back to pause for this MIDlet.
     */
    protected void startApp() {
        
    }
    
    protected void pauseApp() {
        
    }
    
    protected void destroyApp(boolean unconditional) {
        
    }
}
