/*
 * Listens on the buy confirmation dialog and starts the purchase through
 * SingleOfferActivity.buyOffer only when the positive button is pressed.
 */
package com.telbevio.sdk;

import android.content.DialogInterface;

import com.telbevio.sdk.activity.SingleOfferActivity;

/**
 * "Yes" of the buy confirmation: sends the purchase.
 */
public final class ConfirmBuyListener implements DialogInterface.OnClickListener {

    private SingleOfferActivity activity;

    public ConfirmBuyListener(SingleOfferActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The negative and neutral buttons fall through and do nothing here.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            SingleOfferActivity.buyOffer(activity);
        }
    }

}
