/*
 * Opens SingleOfferActivity for the tapped offer and passes only its id, under the "OFFER_ID"
 * extra.
 */
package com.telbevio.sdk;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.telbevio.sdk.activity.FeaturedOffersActivity;
import com.telbevio.sdk.activity.SingleOfferActivity;

/**
 * An offer tapped in the offers list opens its page.
 */
public final class OfferItemClickListener implements AdapterView.OnItemClickListener {

    private FeaturedOffersActivity activity;

    public OfferItemClickListener(FeaturedOffersActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition asks the list's own adapter, so positions that count header rows still
        // map to the right item.
        Offer offer = (Offer) parent.getItemAtPosition(position);
        Intent intent = new Intent(activity, SingleOfferActivity.class);
        intent.putExtra("OFFER_ID", offer.getId());
        activity.startActivity(intent);
    }

}
