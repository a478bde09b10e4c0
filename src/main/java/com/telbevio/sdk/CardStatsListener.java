package com.telbevio.sdk;

import android.util.Log;

import com.telbevio.sdk.ui.FlyerCard;

/**
 * Told when the statistics of a shown or failed card have reached the server; a failure is only
 * logged, the card has already moved on.
 */
public final class CardStatsListener implements ApiCallback {

    private FlyerCard flyer;

    public CardStatsListener(FlyerCard flyer) {
        this.flyer = flyer;
    }

    @Override
    public final void onSuccess(ApiResponse response) {
        Log.d("FlyerCard", "card statistics sent");
    }

    @Override
    public final void onError(ApiResponse response) {
        // A failed send is not retried. Both outcomes only log under the FlyerCard tag.
        Log.w("FlyerCard", "card statistics not sent: " + response.getMessage());
    }

}
