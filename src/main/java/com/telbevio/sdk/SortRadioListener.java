/*
 * Handles a sort option's direction radio group: picking a button sets the option's descending
 * flag and stores that option as the selected sort in the filter of the adapter's activity.
 */
package com.telbevio.sdk;

import android.widget.RadioGroup;

import com.telbevio.sdk.activity.OfferFilterActivity;
import com.telbevio.sdk.activity.OfferFilterSortAdapter;

/**
 * A direction picked for a sort option sets the option's direction and makes it the chosen sort.
 */
public final class SortRadioListener implements RadioGroup.OnCheckedChangeListener {

    private OfferFilterSortAdapter adapter;
    private SortOption option;
    private int descId;

    public SortRadioListener(OfferFilterSortAdapter adapter, SortOption option, int descId) {
        this.adapter = adapter;
        this.option = option;
        this.descId = descId;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any checked id other than descId, such as the ascending button, makes descending false.
        option.descending = checkedId == descId;
        FilterState filter = OfferFilterActivity.getFilter(OfferFilterSortAdapter.getActivity(adapter));
        // The option object itself is stored, so the direction set above goes with it.
        filter.getFilterState().selectedSort = option;
    }

}
