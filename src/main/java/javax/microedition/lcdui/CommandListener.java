/*
 * Callback that Screen's buttons call with the command and its displayable.
 */
package javax.microedition.lcdui;

public interface CommandListener {
    
    public void commandAction(Command c, Displayable d);
}
