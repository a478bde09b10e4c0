/*
 * Single-choice list that tracks the checked item as a child index, checks that child on each
 * layout, and lets ItemClickListener move it.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckedTextView;

/**
* One choice TextView list
*/

public class RadioListView extends CompoundListView {

    /**
     * Index of the checked child, where -1 means none; ItemClickListener reads and updates it
     * directly.
     */
    int checkedIndex = -1;

    public RadioListView(Context context) {
        super(context);
    }

    public RadioListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RadioListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only stores the index, and every negative position becomes -1; the child is checked on the
     * next layout.
     */
    public void setItemChecked(int position, boolean value) {
        if (position < 0) {
            position = -1;
        }
        checkedIndex = position;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Re-checks after every layout; an index past the last child gives null from getChildAt
        // and is skipped.
        final CheckedTextView btn = (CheckedTextView) getChildAt(checkedIndex);
        if (btn != null) {
            btn.setChecked(true);
        }
    }

    @Override
    protected final View.OnClickListener createClickListener() {
        return new ItemClickListener(this);
    }

}
