package javax.microedition.lcdui;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.Vector;

/**
 * List of choices shown as radio buttons (EXCLUSIVE) or check boxes (MULTIPLE). The selection is
 * kept here and updated from the buttons on the UI thread.
 */
public class ChoiceGroup extends Item {
    
    public static final int EXCLUSIVE = 1;
    public static final int MULTIPLE  = 2;
    
    private final int iType;
    private final Vector strings = new Vector();
    private boolean[] selected = new boolean[0];
    
    private LinearLayout layoutChoices = null;
    
    /**
     * Set while the buttons are brought in line with the selection, so their listeners ignore it.
     */
    private boolean bUpdating = false;
    
    private final CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            
            // Changes made by updateWidget() come through here too. Without this check, every
            // setChecked() there would be written back into selected while the selection is being
            // copied to the buttons.
            if (bUpdating)
                return;
            
            // The tag is the element index that updateWidget() gave the button when it made it.
            final int index = ((Integer) button.getTag()).intValue();
            // In an exclusive group an unchecked event is ignored. The selection changes only when
            // another button gets checked.
            if (iType == EXCLUSIVE) {
                // A radio button can only be checked by the user; the others are unchecked here.
                if (isChecked) {
                    synchronized (ChoiceGroup.this) {
                        for (int i = 0; i < selected.length; i++)
                            selected[i] = (i == index);
                    }
                    // This unchecks the other radio buttons so that they match the single selected
                    // element.
                    updateWidget();
                }
            }
            else {
                synchronized (ChoiceGroup.this) {
                    selected[index] = isChecked;
                }
            }
        }
    };
    
    public ChoiceGroup(String label, int choiceType) {
        
        super(label);
        iType = choiceType;
    }
    
    /**
     * The image is not shown. A new element starts unselected.
     */
    public int append(String stringPart, Image imagePart) {
        
        final int index;
        synchronized (this) {
            
            strings.addElement(stringPart);
            // The array grows by one for each append and keeps the earlier flags, so
            // selected.length always equals strings.size().
            final boolean[] grown = new boolean[strings.size()];
            System.arraycopy(selected, 0, grown, 0, selected.length);
            selected = grown;
            index = strings.size() - 1;
        }
        contentChanged();
        return index;
    }
    
    /**
     * In an exclusive group selecting an element unselects the others, and unselecting is ignored.
     */
    public void setSelectedIndex(int elementNum, boolean isSelected) {
        
        synchronized (this) {
            
            if (iType == EXCLUSIVE) {
                if (isSelected) {
                    // In an exclusive group an elementNum outside 0..size()-1 clears every
                    // element. In a multiple group the same index throws
                    // ArrayIndexOutOfBoundsException.
                    for (int i = 0; i < selected.length; i++)
                        selected[i] = (i == elementNum);
                }
            }
            else
                selected[elementNum] = isSelected;
        }
        contentChanged();
    }
    
    /**
     * The selected element of an exclusive group, else -1; a multiple group always gives -1.
     */
    public synchronized int getSelectedIndex() {
        
        if (iType == EXCLUSIVE) {
            for (int i = 0; i < selected.length; i++) {
                if (selected[i])
                    return i;
            }
        }
        return -1;
    }
    
    /**
     * Fills the array with the selection (false past the last element) and returns how many are
     * selected.
     */
    public synchronized int getSelectedFlags(boolean[] selectedArray) {
        
        int count = 0;
        // Only selectedArray.length entries are filled. With a shorter array, the count covers
        // only those entries.
        for (int i = 0; i < selectedArray.length; i++) {
            selectedArray[i] = i < selected.length && selected[i];
            if (selectedArray[i])
                count++;
        }
        return count;
    }
    
    public synchronized int size() {
        
        return strings.size();
    }
    
    View createWidget(Context context) {
        
        layoutChoices = new LinearLayout(context);
        layoutChoices.setOrientation(LinearLayout.VERTICAL);
        updateWidget();
        return layoutChoices;
    }
    
    /**
     * Adds a button for each new element and sets every button's checked state from the selection.
     */
    void updateWidget() {
        
        // Before createWidget() runs there is no view, so only the selection is kept.
        // createWidget() applies it later.
        if (layoutChoices == null)
            return;
        
        // bUpdating is set before any setChecked() so checkedListener ignores these changes. The
        // finally block clears it even if a button call throws.
        bUpdating = true;
        try {
            synchronized (this) {
                
                // The loop starts at the current child count, so only elements appended since the
                // last call get a button, and child i stays element i.
                for (int i = layoutChoices.getChildCount(); i < strings.size(); i++) {
                    
                    final CompoundButton button = iType == EXCLUSIVE
                            ? new RadioButton(layoutChoices.getContext())
                            : new CheckBox(layoutChoices.getContext());
                    button.setText((String) strings.elementAt(i));
                    button.setTag(Integer.valueOf(i));
                    button.setOnCheckedChangeListener(checkedListener);
                    layoutChoices.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                }
                
                // This relies on there being one child per element, which the loop above ensures.
                for (int i = 0; i < selected.length; i++)
                    ((CompoundButton) layoutChoices.getChildAt(i)).setChecked(selected[i]);
            }
        }
        finally {
            bUpdating = false;
        }
    }
}
