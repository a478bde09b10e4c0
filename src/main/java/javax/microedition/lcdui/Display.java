package javax.microedition.lcdui;

import javax.microedition.midlet.MIDlet;

/**
 * The one screen of the application, shared by every MIDlet. It keeps the current Displayable and
 * publishes the current Canvas for AndroidUtils.getCurrentCanvas(), so the view sends input and
 * paints to it.
 */
public class Display {
    
    private static final Display display = new Display();
    
    private volatile Displayable current = null;
    
    private Display() {
        
    }
    
    /**
     * The midlet is not used; every caller gets the same Display.
     */
    public static Display getDisplay(MIDlet midlet) {
        
        return display;
    }
    
    public Displayable getCurrent() {
        
        return current;
    }
    
    /**
     * The old displayable is hidden before the new one is shown; null only hides the old one.
     * Switches run one at a time, and a Canvas becoming current takes the view's size and is
     * painted.
     */
    public void setCurrent(Displayable next) {
        
        synchronized (this) {
            
            final Displayable old = current;
            // Making the current displayable current again does nothing, and it is not repainted.
            if (old == next)
                return;
            
            current = next;
            
            final Canvas canvas = next instanceof Canvas ? (Canvas) next : null;
            if (canvas != null && AndroidUtils.midletview != null) {
                
                final int[] size = AndroidUtils.midletview.getSize();
                // sizeChanged() runs only when the view's size differs from the size the canvas
                // holds. Showing it again at the same size does not call it.
                if (canvas.iWidth != size[0] || canvas.iHeight != size[1]) {
                    
                    canvas.iWidth = size[0];
                    canvas.iHeight = size[1];
                    canvas.sizeChanged(size[0], size[1]);
                }
            }
            // This is set on every switch, so a null or non-Canvas next clears the published
            // canvas.
            AndroidUtils.currentCanvas = canvas;
            
            if (old != null)
                old.setStateCurrent(false);
            if (next != null)
                next.setStateCurrent(true);
            
            if (canvas != null)
                canvas.repaint();
        }
    }
}
