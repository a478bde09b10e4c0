/*
 * Supplies the toggling click listener. CompoundListView's constructor calls createClickListener
 * before this class's constructor bodies run, so it may use only the list passed in.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Extension of {@link CompoundListView} whose items toggle their checked state when clicked.
 *
 */
public class CheckedListView extends CompoundListView {

    public CheckedListView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public CheckedListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckedListView(final Context context) {
        super(context);
    }

    @Override
    protected final View.OnClickListener createClickListener() {
        return new CheckedClickListener(this);
    }
}
