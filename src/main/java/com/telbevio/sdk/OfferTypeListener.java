package com.telbevio.sdk;

import android.widget.ListAdapter;

import com.telbevio.sdk.activity.OfferFilterActivity;
import com.telbevio.sdk.ui.CompoundListView;

import java.util.List;

/**
 * A type checked in the filter is added to the chosen types, an unchecked one removed.
 */
public final class OfferTypeListener implements CompoundListView.OnItemClickListener {

    private OfferFilterActivity activity;

    public OfferTypeListener(OfferFilterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemChecked(ListAdapter adapter, int position, boolean isChecked) {
        List<OfferType> chosen = OfferFilterActivity.getFilter(activity).getTypes();
        OfferType type = (OfferType) adapter.getItem(position);
        // Removing before adding keeps a type in the list at most once, however often it is
        // checked. List.remove matches by equals.
        chosen.remove(type);
        if (isChecked) {
            chosen.add(type);
        }
    }

}
