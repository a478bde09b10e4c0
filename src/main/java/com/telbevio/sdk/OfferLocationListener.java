/*
 * Keeps the filter's single location choice in step with the list: checking a row stores that
 * row's OfferInfo in the shared filter state, and unchecking clears it to null.
 */
package com.telbevio.sdk;

import android.widget.ListAdapter;

import com.telbevio.sdk.activity.OfferFilterActivity;
import com.telbevio.sdk.ui.CompoundListView;

/**
 * The location picked in the filter becomes the chosen location.
 */
public final class OfferLocationListener implements CompoundListView.OnItemClickListener {

    private OfferFilterActivity activity;

    public OfferLocationListener(OfferFilterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemChecked(ListAdapter adapter, int position, boolean isChecked) {
        // Because this writes through to the shared filter state, a newly checked row replaces any
        // earlier choice, and unchecking any row sets null even if that row was not the one
        // stored.
        OfferFilterActivity.getFilter(activity).getFilterState().selectedOfferInfo =
                isChecked ? (OfferInfo) adapter.getItem(position) : null;
    }

}
