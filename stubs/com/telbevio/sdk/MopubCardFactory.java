package com.telbevio.sdk;

import android.content.Context;

import com.telbevio.sdk.ui.Banner;
import com.telbevio.sdk.ui.FlyerCard;
import com.telbevio.sdk.ui.IPublicCard;

/**
 * Stand-in for the MoPub ad SDK's banner card (ads.mopub.com cannot be reached): a web banner
 * card, loaded by the SDK's own banner loader from the TelbeVio server (stand-in) at
 * SdkCore.getServerUrl() + "/ad/" + the ad unit id, where the server serves its ad cards' HTML,
 * instead of from the ad network.
 */
public final class MopubCardFactory {

    /** Path of an ad card's HTML on the server; the ad unit id follows. */
    static final String AD_PATH = "/ad/";

    private MopubCardFactory() {
    }

    public static AdCard create(Context context, String adUnitId, FlyerCard parent, AdData ad) {
        return new MopubCard(Banner.create(context, parent, ad), adUnitId);
    }

    /**
     * The ad network's card: a banner whose ad comes from the ad unit's address on the server
     * stand-in, whatever URL it is asked to load.
     */
    static final class MopubCard implements AdCard {

        private final Banner banner;

        private final String adUnitId;

        MopubCard(Banner banner, String adUnitId) {
            this.banner = banner;
            this.adUnitId = adUnitId;
        }

        @Override
        public void loadAd(String url, IPublicCard.OnCardLoadListener listener) {
            banner.loadAd(SdkCore.getServerUrl() + AD_PATH + adUnitId, listener);
        }

        @Override
        public void setOnVisibilityListener(IPublicCard.OnCardVisibilityListener listener) {
            banner.setOnVisibilityListener(listener);
        }

        @Override
        public boolean show() {
            return banner.show();
        }

        @Override
        public void destroy() {
            banner.destroy();
        }

        @Override
        public long getVisibleTime() {
            return banner.getVisibleTime();
        }

        @Override
        public long getCardId() {
            return banner.getCardId();
        }

        @Override
        public String getCardName() {
            return banner.getCardName();
        }

        @Override
        public int getCardType() {
            return banner.getCardType();
        }

        @Override
        public String getTitle() {
            return banner.getTitle();
        }

        @Override
        public String getAdvertiser() {
            return banner.getAdvertiser();
        }

        @Override
        public String getLoadedUrl() {
            return banner.getLoadedUrl();
        }

        @Override
        public int getResponseCode() {
            return banner.getResponseCode();
        }

        @Override
        public int getCloseState() {
            return banner.getCloseState();
        }

        @Override
        public String getErrorMessage() {
            return banner.getErrorMessage();
        }

        @Override
        public CardSnapshot getCardSnapshot() {
            return banner.getCardSnapshot();
        }

        @Override
        public void trackImpression() {
            banner.trackImpression();
        }

        @Override
        public void reportFailure() {
            banner.reportFailure();
        }

        @Override
        public void handleClick() {
            banner.handleClick();
        }

        @Override
        public void onCardShown() {
            banner.onCardShown();
        }

        @Override
        public void onCardHidden() {
            banner.onCardHidden();
        }

        @Override
        public void onCardReleased() {
            banner.onCardReleased();
        }
    }
}
