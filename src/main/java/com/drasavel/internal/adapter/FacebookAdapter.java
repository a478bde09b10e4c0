/*
 * Serves an Audience Network interstitial. configure turns the SDK's test mode on only for the
 * value "test". loadAd first initializes the SDK when needed and creates and loads the ad from
 * FacebookInitListener. When the SDK is already initialized, loadAd creates and loads the ad
 * directly. One shared listener maps display, dismiss, error, load and click events to the notify
 * methods.
 */
package com.drasavel.internal.adapter;

import android.util.Log;

import logging.Logger;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.drasavel.model.AdData;

public final class FacebookAdapter extends
        BaseAdAdapter {
    private InterstitialAd interstitial;
    private InterstitialAd.InterstitialLoadAdConfig loadConfig;
    private Logger log2 = Logger.getLogger(FacebookAdapter.class);


    public FacebookAdapter(AdData config, AdAdapterListener listener) {
        super(config, listener);
    }

    @Override
    public void show() {
        // Shows only once the SDK reports the ad as loaded; otherwise the call does nothing.
        if (interstitial != null && interstitial.isAdLoaded()) {
            interstitial.show();
            log2.log("open");
        }


    }


    @Override
    protected void configure(String data) {
        // Any other value turns test mode off.
        if (data.equals("test")) {
            AdSettings.setTestMode(true);
        } else
            AdSettings.setTestMode(false);
    }


    @Override
    protected void loadAd(final String code) {
        // When the SDK is not yet initialized, the ad is built in FacebookInitListener once
        // initialization succeeds.
        if (!AudienceNetworkAds.isInitialized(getAppContext())) {
            AudienceNetworkAds
                    .buildInitSettings(getAppContext())
                    .withInitListener(new FacebookInitListener(code))
                    .initialize();
        } else {
            // The earlier ad is destroyed before it is replaced, so this path keeps one instance
            // at a time.
            if (interstitial != null)
                interstitial.destroy();

            interstitial = new InterstitialAd(
                    getAppContext(), code);
            loadConfig = interstitial.buildLoadAdConfig()
                    .withAdListener(adListener).build();
            interstitial.loadAd(loadConfig);


        }

    }

    @Override
    public void destroy() {
        if (interstitial != null) {
            interstitial.destroy();
            interstitial = null;
            // Cleared so that show does nothing after destroy.
            log2.log("clear");
        }
    }


    class FacebookInitListener implements
            AudienceNetworkAds.InitListener {

        private String placementId;

        FacebookInitListener(String placementId) {
            this.placementId = placementId;
        }

        @Override
        public void onInitialized(AudienceNetworkAds.InitResult initResult) {
            Log.d("FBAudienceNetwork", initResult.getMessage());
            // A failed initialization is reported with code 1, and no ad is created.
            if (initResult.isSuccess()) {
                interstitial = new InterstitialAd(
                        getAppContext(), placementId);
                loadConfig = interstitial.buildLoadAdConfig().
                        withAdListener(adListener).build();
                interstitial.loadAd(loadConfig);
                log2.log("load unit with id = " + placementId);

            } else {
                notifyFailed(1);
            }
        }
    }

    /**
     * Both load paths use this listener, so every interstitial reports through the same notify
     * calls.
     */
    InterstitialAdListener adListener = new InterstitialAdListener() {
        @Override
        public void onInterstitialDisplayed(Ad ad) {
            notifyOpened();

        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            notifyClosed();

        }

        @Override
        public void onError(Ad ad, AdError adError) {
            notifyFailed(adError.getErrorCode());
        }

        @Override
        public void onAdLoaded(Ad ad) {
            notifyLoaded();
        }

        @Override
        public void onAdClicked(Ad ad) {
            notifyClicked();
        }

        // Impressions are not reported.
        @Override
        public void onLoggingImpression(Ad ad) {

        }
    };


}
