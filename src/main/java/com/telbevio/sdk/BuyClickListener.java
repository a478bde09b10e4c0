package com.telbevio.sdk;

import android.view.View;

import com.telbevio.sdk.activity.SingleOfferActivity;

/**
 * The offer's buy button: asks the user to confirm, and buys the offer for points when confirmed.
 */
public final class BuyClickListener implements View.OnClickListener {

    private SingleOfferActivity activity;

    public BuyClickListener(SingleOfferActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Nothing is bought on the tap itself; the buy happens only once the user confirms in the
        // dialog.
        ResourceHelper.showConfirmDialog(activity, ResourceHelper.getText(activity, "confirmation_title"),
                ResourceHelper.getText(activity, "confirmation_buy_offer"), new ConfirmBuyListener(activity));
    }

}
