package com.telbevio.sdk;

import com.telbevio.sdk.ui.IPublicCard;

/**
 * An ad card a flyer card shows (a web banner, or the ad network's card of MopubCardFactory): it
 * loads its ad, shows itself in the flyer card, reports what it showed, and tracks impression,
 * failure and click with the ad server.
 */
public interface AdCard extends IPublicCard {

    /**
     * Loads the ad from the URL; the listener hears whether it could.
     */
    void loadAd(String url, IPublicCard.OnCardLoadListener listener);

    /**
     * The listener is told when the card's visibility changes.
     */
    void setOnVisibilityListener(IPublicCard.OnCardVisibilityListener listener);

    boolean show();

    /** Milliseconds the card was in view. */
    long getVisibleTime();

    long getCardId();

    String getCardName();

    int getCardType();

    String getTitle();

    String getAdvertiser();

    String getLoadedUrl();

    int getResponseCode();

    int getCloseState();

    String getErrorMessage();

    /**
     * What the card showed, for the report to the ad server.
     */
    CardSnapshot getCardSnapshot();

    /**
     * These three tell the ad server of the impression, the failure and the click.
     */
    void trackImpression();

    void reportFailure();

    void handleClick();

    /** The card came into view. */
    void onCardShown();

    /** The card left the view. */
    void onCardHidden();

    /** The card could not be loaded and is given up. */
    void onCardReleased();
}
