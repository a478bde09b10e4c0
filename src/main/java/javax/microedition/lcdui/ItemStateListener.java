/*
 * Callback interface that receives the Form item whose state changed.
 */
package javax.microedition.lcdui;

public interface ItemStateListener {
    
    public void itemStateChanged(Item item);
}
