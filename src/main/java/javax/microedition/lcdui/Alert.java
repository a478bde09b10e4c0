package javax.microedition.lcdui;

/**
 * Only its dismiss command is used: listeners compare against it.
 */
public class Alert extends Screen {
    
    /**
     * Being one shared instance, it can be compared by reference.
     */
    public static final Command DISMISS_COMMAND = new Command("", Command.OK, 0);
}
