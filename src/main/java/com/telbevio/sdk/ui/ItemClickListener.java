/*
 * Click handler for RadioListView items that keeps one CheckedTextView checked, moving the check
 * mark from the stored index to the clicked child.
 */
package com.telbevio.sdk.ui;

import android.view.View;
import android.widget.CheckedTextView;

final class ItemClickListener implements View.OnClickListener {

    private RadioListView listView;

    ItemClickListener(RadioListView listView) {
        this.listView = listView;
    }

    @Override
    public final void onClick(View view) {
        // getChildAt gives null for -1, so the first click unchecks nothing; clicking the checked
        // item toggles it off then on, so it stays checked.
        final CheckedTextView prevBtn = (CheckedTextView) listView.getChildAt(listView.checkedIndex);
        if (prevBtn != null) {
            prevBtn.toggle();
        }
        final CheckedTextView currBtn = (CheckedTextView) view;
        currBtn.toggle();
        listView.checkedIndex = listView.indexOfChild(currBtn);
        listView.notifyItemChecked(listView.checkedIndex, true);
    }

}
