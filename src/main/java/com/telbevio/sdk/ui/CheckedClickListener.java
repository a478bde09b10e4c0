/*
 * Toggles a clicked item and reports its child index, which matches the adapter position because
 * items are added in adapter order.
 */
package com.telbevio.sdk.ui;

import android.view.View;
import android.widget.CheckedTextView;

final class CheckedClickListener implements View.OnClickListener {

    private CheckedListView list;

    CheckedClickListener(CheckedListView list) {
        this.list = list;
    }

    @Override
    public final void onClick(final View view) {
        final CheckedTextView checkedText = (CheckedTextView) view;
        checkedText.toggle();
        list.notifyItemChecked(list.indexOfChild(view), checkedText.isChecked());
    }
}
