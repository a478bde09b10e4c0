package javax.microedition.lcdui;

// canvas that paints nothing
public class NoMIDPCanvas extends Canvas {
    
    /**
     * Paints nothing.
     */
    @Override
    protected
    void paint(Graphics gr) {
        
    }

}
