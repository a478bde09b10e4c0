/*
 * Receives the answer to a single-offer request for the offer screen: each outcome first closes
 * the loading dialog, then success hands the parsed Offer to the activity to display and failure
 * shows a toast built from the response.
 */
package com.telbevio.sdk;

import com.telbevio.sdk.activity.SingleOfferActivity;

/**
 * Shows the loaded offer, or the server's error, and closes the progress dialog.
 */
public final class OfferLoadCallback implements ApiCallback {

    private SingleOfferActivity activity;
    private LoadingDialog dialog;

    public OfferLoadCallback(SingleOfferActivity activity, LoadingDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onSuccess(ApiResponse response) {
        dialog.dismiss();
        // The cast relies on the request's parse step having produced an Offer, as OfferRequest's
        // does.
        activity.showOffer((Offer) response.getData());
    }

    @Override
    public final void onError(ApiResponse response) {
        dialog.dismiss();
        ResourceHelper.createErrorToast(activity, response).show();
    }

}
