/*
 * Read-only Form item that shows a fixed text in a TextView under its optional label.
 */
package javax.microedition.lcdui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class StringItem extends Item {
    
    /**
     * Defence slot: Platform writes MidletAppConfig.DEF_TIME_MIN into its last but one byte.
     */
    public static byte[] S_C_CHECK = new byte[2];
    
    /**
     * Set only in the constructor, so the shown text never changes and the inherited updateWidget
     * stays a no-op.
     */
    private final String strText;
    
    public StringItem(String label, String text) {
        
        super(label);
        strText = text;
    }
    
    View createWidget(Context context) {
        
        final TextView text = new TextView(context);
        text.setText(strText);
        return text;
    }
}
