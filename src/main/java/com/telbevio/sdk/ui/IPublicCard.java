package com.telbevio.sdk.ui;

/**
 * A card the SDK shows over a game's screen (a flyer, an ad banner), and the listeners told when
 * it has loaded and when it is shown and hidden.
 */
public interface IPublicCard {

    /**
     * Releases what the card holds (an ad banner empties its web view).
     */
    void destroy();

    /**
     * Told whether the card's content could be loaded.
     */
    interface OnCardLoadListener {

        void onCardLoaded(IPublicCard card);

        /**
         * Called instead of onCardLoaded when the card's content cannot be loaded.
         */
        void onCardFailed(IPublicCard card);
    }

    /**
     * Told when the card comes into view and when it leaves it (Card.show / Card.hide).
     */
    interface OnCardVisibilityListener {

        void onShow();

        /**
         * Gets the card that was hidden, whereas onShow gets no argument.
         */
        void onHide(IPublicCard card);
    }
}
