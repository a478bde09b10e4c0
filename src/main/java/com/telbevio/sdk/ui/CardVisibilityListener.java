package com.telbevio.sdk.ui;

import android.view.View;

import com.telbevio.sdk.AdCard;
import com.telbevio.sdk.BatchRequest;
import com.telbevio.sdk.CardStats;
import com.telbevio.sdk.CardStatsListener;
import com.telbevio.sdk.ExtraParam;
import com.telbevio.sdk.RequestManager;

/**
 * Simple public card visibility listener implementation,
 * which subscribe to visibility events and sends a message to FlyerCard handler.
 */
final class CardVisibilityListener implements IPublicCard.OnCardVisibilityListener {

    private FlyerCard flyer;

    CardVisibilityListener(FlyerCard flyer) {
        this.flyer = flyer;
    }

    @Override
    public final void onShow() {
        flyer.currentCard.onCardShown();
    }

    @Override
    public final void onHide(IPublicCard card) {
        // The card is reported with the time it was in view and destroyed once hidden; the flyer
        // goes on to the next campaign only when ads are enabled outside promo mode.
        flyer.currentCard.onCardHidden();
        AdCard adCard = (AdCard) card;
        CardStats stats = new CardStats(adCard.getCardId(), adCard.getCardType());
        stats.setInfo(adCard.getTitle());
        // Duration is in whole seconds, rounded from milliseconds.
        stats.setDuration(Math.round(adCard.getVisibleTime() / 1000.0));
        stats.setCard(adCard);

        BatchRequest batchRequest = new BatchRequest();
        batchRequest.add(stats);
        if (flyer.adSettings.isTrackingEnabled()) {
            ExtraParam adv = new ExtraParam("adv", adCard.getAdvertiser());
            batchRequest.add(adv);
        }
        batchRequest.add(new CardStatsListener(flyer));

        RequestManager.getInstance().execute(batchRequest);
        card.destroy();
        if (flyer.adSettings.isEnabled() && !flyer.promoMode) {
            flyer.setVisibility(View.VISIBLE);
            flyer.handler.sendEmptyMessage(11);
        }
    }

}
