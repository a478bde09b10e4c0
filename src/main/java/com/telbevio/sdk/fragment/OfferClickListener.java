/*
 * Click handler that opens SingleOfferActivity for the offer whose id is stored as the clicked
 * view's id.
 */
package com.telbevio.sdk.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.telbevio.sdk.activity.SingleOfferActivity;

public final class OfferClickListener implements View.OnClickListener {
    private OfferClickListener() {
        super();
    }

    public OfferClickListener(byte marker) {
        this();
    }

    @Override
    public final void onClick(final View v) {
        final Context activity = v.getContext();
        final Intent intent = new Intent(activity, SingleOfferActivity.class);
        // The view id is the offer id, so a view must have its id set to the offer's before this
        // listener is attached.
        intent.putExtra("OFFER_ID", v.getId());
        activity.startActivity(intent);
    }
}
