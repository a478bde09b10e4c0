/*
 * Keeps the filter's category choice to a single one. Each check event empties the chosen
 * categories and, if the row was checked, adds the tapped category, so at most one stays chosen.
 */
package com.telbevio.sdk;

import android.widget.ListAdapter;

import com.telbevio.sdk.activity.OfferFilterActivity;
import com.telbevio.sdk.ui.CompoundListView;

import java.util.List;

/**
 * The category picked in the filter becomes the one chosen category.
 */
public final class OfferCategoryListener implements CompoundListView.OnItemClickListener {

    private OfferFilterActivity activity;

    public OfferCategoryListener(OfferFilterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemChecked(ListAdapter adapter, int position, boolean isChecked) {
        // This is the filter's own list, changed in place, so the filter must already be set when
        // a row is tapped.
        List<OfferCategory> chosen = OfferFilterActivity.getFilter(activity).getCategories();
        // Clearing first means unchecking leaves no category, and checking B after A leaves only
        // B.
        chosen.clear();
        if (isChecked) {
            chosen.add((OfferCategory) adapter.getItem(position));
        }
    }

}
