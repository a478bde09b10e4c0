package com.telbevio.sdk;

import android.os.Handler;

import com.telbevio.sdk.ui.FlyerCard;

/**
 * Told when the promo card request is done: keeps the ad card the server sent and shows it; a
 * failed request hides the card.
 */
public final class PromoRequestListener implements ApiCallback {

    private FlyerCard card;
    private Handler handler;

    public PromoRequestListener(FlyerCard card, Handler handler) {
        this.card = card;
        this.handler = handler;
    }

    @Override
    public final void onSuccess(ApiResponse response) {
        // Expects CardData as the response data.
        FlyerCard.setAdData(card, ((CardData) response.getData()).getAdData());
        FlyerCard.showPromoCard(card);
    }

    /**
     * A failed request hides the card through the handler.
     */
    @Override
    public final void onError(ApiResponse response) {
        // message 16 hides the card
        handler.sendEmptyMessage(16);
    }

}
