package javax.microedition.lcdui;

/**
 * A labelled action of a Displayable. Screen shows it as a button, using the priority as the
 * button's place in the command bar.
 */
public class Command {
    
    public static final int SCREEN = 1;
    public static final int BACK   = 2;
    public static final int CANCEL = 3;
    public static final int OK     = 4;
    public static final int HELP   = 5;
    public static final int STOP   = 6;
    public static final int EXIT   = 7;
    public static final int ITEM   = 8;
    
    String strShortLabel = null;
    String strLongLabel  = null;
    int    iCommandType  = 0;
    int    iPriority     = 0;
    
    /**
     * Only the short label is set, so the long label stays null. Type and priority are stored
     * without checks.
     */
    public Command(String label, int commandType, int priority) {
        
        strShortLabel = label;
        iCommandType  = commandType;
        iPriority     = priority;
    }
    
    public int getCommandType() {
        
        return iCommandType;
    }
    
    public int getPriority() {
        
        return iPriority;
    }
}
