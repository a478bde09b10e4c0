/*
 * Relays an ad card's load result to its FlyerCard. Success posts message 15, on which the flyer
 * attaches a visibility listener and shows the card. Failure reports the card's stats, destroys
 * the card and asks the flyer for the next step.
 */
package com.telbevio.sdk.ui;

import com.telbevio.sdk.AdCard;
import com.telbevio.sdk.BatchRequest;
import com.telbevio.sdk.CardStats;
import com.telbevio.sdk.CardStatsListener;
import com.telbevio.sdk.ExtraParam;
import com.telbevio.sdk.RequestManager;

/**
 * Simple public card load listener implementation,
 * which subscribe to load events and sends a message to FlyerCard handler.
 */
final class CardLoadListener implements IPublicCard.OnCardLoadListener {

    private FlyerCard flyer;

    CardLoadListener(FlyerCard flyer) {
        this.flyer = flyer;
    }

    @Override
    public final void onCardLoaded(IPublicCard card) {
        flyer.handler.sendEmptyMessage(15);
    }

    @Override
    public final void onCardFailed(IPublicCard card) {
        // Any IPublicCard that is not an AdCard throws ClassCastException here.
        AdCard adCard = (AdCard) card;
        CardStats stats = new CardStats(adCard.getCardId(), adCard.getCardType());
        stats.setInfo(adCard.getTitle());
        // Divides by 1000.0 before rounding, so a visible time of 2500 is reported as 3.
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
        flyer.currentCard.onCardReleased();
        // Posts 11 (next campaign) when ads are enabled outside promo mode, else 16, which hides
        // the flyer.
        flyer.sendNextOrHide(flyer.handler);
    }
}
