package com.telbevio.sdk;

import android.os.Handler;

import com.telbevio.sdk.activity.SingleOfferActivity;
import com.telbevio.sdk.ui.OfferBought;

/**
 * Answer of buying an offer for points: shows the bought code (or promo link) and the new points
 * balance, or the server's refusal through the activity's message 9.
 */
public final class BuyResultCallback implements ApiCallback {

    private SingleOfferActivity activity;
    private LoadingDialog dialog;

    public BuyResultCallback(SingleOfferActivity activity, LoadingDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onSuccess(ApiResponse response) {
        // The loading dialog is dismissed on both paths before anything else shows.
        dialog.dismiss();
        // The buy-requested mark is cleared on success and failure alike.
        SingleOfferActivity.clearBuyRequested(activity, false);
        OfferBought offerBought = SingleOfferActivity.getOfferBought(activity);
        // The data is the CardResult from BuyRequest.parse.
        offerBought.setCode((CardResult) response.getData());
        offerBought.show();
        // the points paid leave the balance shown in the top menu
        activity.topMenu.refreshPoints();
    }

    @Override
    public final void onError(ApiResponse response) {
        dialog.dismiss();
        SingleOfferActivity.clearBuyRequested(activity, false);
        // message 9 shows the text in obj
        Handler handler = SingleOfferActivity.getHandler(activity);
        handler.sendMessage(handler.obtainMessage(9, response.getMessage()));
    }

}
