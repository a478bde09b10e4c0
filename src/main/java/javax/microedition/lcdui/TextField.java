package javax.microedition.lcdui;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * Single-line text input. The text is kept in step with the edit box, so getString() can be read
 * from any thread.
 */
public class TextField extends Item {
    
    public static final int PASSWORD       = 0x10000;
    public static final int UNEDITABLE     = 0x20000;
    public static final int SENSITIVE      = 0x40000;
    public static final int NON_PREDICTIVE = 0x80000;
    
    /**
     * Volatile because the text watcher writes it on the UI thread while getString() may read it
     * from another thread.
     */
    private volatile String strText;
    private final int iMaxSize;
    private final int iConstraints;
    
    /**
     * A null text starts empty; a max size of 0 or less sets no length limit.
     */
    public TextField(String label, String text, int maxSize, int constraints) {
        
        super(label);
        strText      = text == null ? "" : text;
        iMaxSize     = maxSize;
        iConstraints = constraints;
    }
    
    public String getString() {
        
        return strText;
    }
    
    /**
     * The length filter is set before the text, so a longer start text is cut to the max size.
     */
    View createWidget(Context context) {
        
        final EditText edit = new EditText(context);
        edit.setSingleLine(true);
        
        int inputType = InputType.TYPE_CLASS_TEXT;
        if ((iConstraints & PASSWORD) != 0)
            inputType |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
        // Either constraint turns keyboard suggestions off for this field.
        if ((iConstraints & (SENSITIVE | NON_PREDICTIVE)) != 0)
            inputType |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        edit.setInputType(inputType);
        
        if (iMaxSize > 0)
            edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(iMaxSize) });
        
        // The watcher is added before setText(), so the start text, once the length filter has cut
        // it, is written back into strText.
        edit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) {
                strText = s.toString();
            }
        });
        // A null text was already turned into "" in the constructor, so this never sets null.
        edit.setText(strText);
        
        // The text stays visible but cannot be focused, so it cannot be edited.
        if ((iConstraints & UNEDITABLE) != 0)
            edit.setFocusable(false);
        
        return edit;
    }
}
