package com.telbevio.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * This class represents a view composed of a list of functionally similar checkable items, which
 * provide their own representation wrapped in a View, wrapped in a {@link ListAdapter}. The item
 * views are added as children of this {@link LinearLayout}.
 *
 */
public abstract class CompoundListView extends LinearLayout {

    public interface OnItemClickListener {
        /**
         * Callback method to be invoked when an item in this view has been clicked.
         *
         * @param adapter Adapter of the item which was clicked.
         * @param position Position of the view in the adapter.
         * @param isChecked Current state of the checkbox
         */
        void onItemChecked(ListAdapter adapter, int position, boolean isChecked);
    }

    private OnItemClickListener itemListener;

    private ListAdapter adapter;

    private View.OnClickListener itemClickListener;

    public CompoundListView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initClickListener();
    }

    public CompoundListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initClickListener();
    }

    public CompoundListView(final Context context) {
        super(context);
        initClickListener();
    }

    /**
     * Specifies the adapter for this compound view
     * @param adapter The adapter to be used
     */
    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        populateViews();
    }

    /**
     * Specifies the event listener which will be notified whenever an item is toggled.
     * @param listener
     */
    public void setOnItemClickListener(final OnItemClickListener listener) {
        this.itemListener = listener;
    }

    /**
     * Internal method called by click listener when any of the items of the inner list view are
     * clicked.
     * @param which Index of the toggled item
     * @param isChecked <code>true</code> if the item is now checked, <code>false</code> otherwise
     */
    protected final void notifyItemChecked(
            final int which, final boolean isChecked) {
        if (itemListener != null) {
            itemListener.onItemChecked(adapter, which, isChecked);
        }
    }

    /**
     * Internally creates specialized implementation of {@link View.OnClickListener} as an object
     * which determines the behaviour of the list upon as item is toggled.
     */
    private void initClickListener() {
        itemClickListener = createClickListener();
    }

    /**
     * Adds the item views provided by the adapter. Does nothing if no adapter is set.
     */
    protected final void populateViews() {
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); ++i) {
                final View view = adapter.getView(i, null, this);
                view.setOnClickListener(itemClickListener);
                addView(view);
            }
        }
    }

    /**
     * Each implementation of {@link CompoundListView} must specify its own
     * {@link View.OnClickListener} describing the desired behaviour when an item is toggled.
     * @return The click listener attached to every item
     */
    protected abstract View.OnClickListener createClickListener();
}
