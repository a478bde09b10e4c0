package com.telbevio.sdk;

import android.os.Handler;

import com.telbevio.sdk.ui.FlyerCard;

/**
 * Told when the flyer card's campaign request (the flyer and the ad card the server sent with it)
 * is done: keeps both on the card, then either reports the load to the caller's pending message
 * (asynchronous mode) or goes on with the next loading step. A failed request hides the card.
 */
public final class FlyerLoadListener implements ApiCallback {

    private FlyerCard card;
    private ImageSize imageSize;
    private CardRequest request;
    private Handler handler;

    public FlyerLoadListener(FlyerCard card, ImageSize imageSize, CardRequest request, Handler handler) {
        this.card = card;
        this.imageSize = imageSize;
        this.request = request;
        this.handler = handler;
    }

    @Override
    public final void onSuccess(ApiResponse response) {
        // The campaign result is read from the request, not from the response.
        CardData flyerData = (CardData) request.getResult();
        FlyerCard.setFlyerData(card, flyerData);
        FlyerCard.setAdData(card, flyerData.getAdData());
        if (FlyerCard.isPendingMessageSet(card)) {
            // The load counts as cached when either the flyer or its ad card came from the cache.
            FlyerCard.sendLoadResult(card, flyerData.isCached() || flyerData.getAdData().isCached());
        } else {
            FlyerCard.triggerLoadingStep(card);
        }
    }

    @Override
    public final void onError(ApiResponse response) {
        // With a pending message set, a failure is reported as false and no hide message is sent.
        if (FlyerCard.isPendingMessageSet(card)) {
            FlyerCard.sendLoadResult(card, false);
        } else {
            // message 16 hides the card
            handler.sendEmptyMessage(16);
        }
    }

}
