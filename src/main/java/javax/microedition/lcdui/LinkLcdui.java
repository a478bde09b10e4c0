package javax.microedition.lcdui;

/*
 * Exposes Displayable's current-state setter to code outside this package.
 * */
public class LinkLcdui{
    /**
     * Marks the displayable as current.
     */
    public final static void showDisplayable(Displayable d){
        d.setStateCurrent(true);
    }

    public final static void hideDisplayable(Displayable d){
        d.setStateCurrent(false);
    }
}
