/*
 * Closes the bought-offer panel given at construction by calling OfferBought's static hide.
 */
package com.telbevio.sdk;

import android.view.View;

import com.telbevio.sdk.ui.OfferBought;

/**
 * The close button of the bought-offer panel.
 */
public final class OfferExitListener implements View.OnClickListener {

    private OfferBought offerBought;

    public OfferExitListener(OfferBought offerBought) {
        this.offerBought = offerBought;
    }

    @Override
    public final void onClick(View v) {
        OfferBought.hide(offerBought);
    }

}
