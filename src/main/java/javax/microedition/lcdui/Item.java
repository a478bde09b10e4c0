package javax.microedition.lcdui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Element of a Form. The Form builds its Android view on the UI thread when the item is appended;
 * later content changes go back through the Form to the UI thread.
 */
public abstract class Item {
    
    /**
     * Values are kept as given; setLayout() stores any int without checking it against these
     * constants.
     */
    public static final int LAYOUT_DEFAULT = 0;
    public static final int LAYOUT_LEFT    = 1;
    public static final int LAYOUT_EXPAND  = 0x800;
    
    String strLabel = null;
    int    iLayout  = LAYOUT_DEFAULT;
    
    /**
     * The form the item was appended to, null before that.
     */
    Form   owner    = null;
    
    Item(String label) {
        
        strLabel = label;
    }
    
    /**
     * Read when the item is appended, so it must be set before.
     */
    public void setLayout(int layout) {
        
        iLayout = layout;
    }
    
    /**
     * Builds the item's widget; runs on the UI thread.
     */
    abstract View createWidget(Context context);
    
    /**
     * Brings the widget in line with the item's content; runs on the UI thread.
     */
    void updateWidget() {
        
    }
    
    /**
     * The widget with the label, if any, above it.
     */
    final View createView(Context context) {
        
        // The widget is built in both cases; with no label it is the whole view and no wrapper
        // layout is made.
        final View widget = createWidget(context);
        if (strLabel == null)
            return widget;
        
        final LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        
        final TextView label = new TextView(context);
        label.setText(strLabel);
        layout.addView(label, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The widget fills the row's width, while the label keeps only its own width.
        layout.addView(widget, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return layout;
    }
    
    /**
     * Before the item is appended there is no widget yet, and the content is read when it is built.
     */
    final void contentChanged() {
        
        // The owner is read once into a local, so the null check and the call use the same form.
        final Form form = owner;
        if (form != null)
            form.updateItem(this);
    }
}
