package com.telbevio.sdk;

import android.widget.ListAdapter;

import com.telbevio.sdk.activity.OfferFilterActivity;
import com.telbevio.sdk.ui.CompoundListView;

import java.util.List;

/**
 * A brand checked in the filter is added to the chosen brands, an unchecked one removed.
 */
public final class OfferBrandListener implements CompoundListView.OnItemClickListener {

    private OfferFilterActivity activity;

    public OfferBrandListener(OfferFilterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemChecked(ListAdapter adapter, int position, boolean isChecked) {
        List<OfferBrand> chosen = OfferFilterActivity.getFilter(activity).getBrands();
        // The adapter's items must be OfferBrand.
        OfferBrand brand = (OfferBrand) adapter.getItem(position);
        // Removing first keeps each brand in the list at most once. Equality is by id, so a brand
        // from another load still matches.
        chosen.remove(brand);
        if (isChecked) {
            chosen.add(brand);
        }
    }

}
