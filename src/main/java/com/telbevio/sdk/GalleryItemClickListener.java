/*
 * Opens SingleOfferActivity for the banner offer at the tapped position in the gallery, passing
 * the offer id in the intent.
 */
package com.telbevio.sdk;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;

import com.telbevio.sdk.activity.SingleOfferActivity;
import com.telbevio.sdk.fragment.ZeeGalleryFragment;

/**
 * A banner tapped in the home screen's gallery opens the offer it stands for.
 */
public final class GalleryItemClickListener implements AdapterView.OnItemClickListener {

    private FragmentActivity activity;

    public GalleryItemClickListener(ZeeGalleryFragment fragment, FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast holds because the gallery's adapter returns Offer items, as
        // GalleryAdapter.getItem does.
        Offer offer = (Offer) parent.getItemAtPosition(position);
        Intent intent = new Intent(activity, SingleOfferActivity.class);
        // Only the id is passed, under the key OFFER_ID, not the offer itself.
        intent.putExtra("OFFER_ID", offer.getId());
        activity.startActivity(intent);
    }

}
