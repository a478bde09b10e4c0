package com.telbevio.sdk.ui;

import android.widget.ListAdapter;

public interface CompoundListView$OnItemCheckedListener {
    /**
     * Callback method to be invoked when an item in this view has been clicked.
     *
     * @param adapter Adapter of the item which was clicked.
     * @param position Position of the view in the adapter.
     * @param isChecked Current state of the checkbox
     */
    void onItemChecked(ListAdapter adapter, int position, boolean isChecked);
}
