package javax.microedition.midlet;

/**
 * Thrown by a MIDlet that refuses a change of its state.
 */
public class MIDletStateChangeException extends Exception {
    
    public MIDletStateChangeException() {
        
        super();
    }
    
    /**
     * The message becomes the exception's detail message.
     */
    public MIDletStateChangeException(String s) {
        
        super(s);
    }
}
