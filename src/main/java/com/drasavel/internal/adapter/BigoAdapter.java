/*
 * Serves a Bigo interstitial. configure builds the AdConfig from the app id and the current time
 * in seconds. loadAd sets GDPR consent, initializes the SDK with that config and, in the init
 * callback, builds a request for the slot and loads it. The loaded ad is kept for show and given
 * an interaction listener that maps its events onto the base class notify calls. destroy releases
 * the ad and clears the field.
 */
package com.drasavel.internal.adapter;

import sg.bigo.ads.BigoAdSdk;
import sg.bigo.ads.ConsentOptions;
import sg.bigo.ads.api.AdConfig;
import sg.bigo.ads.api.AdError;
import sg.bigo.ads.api.AdInteractionListener;
import sg.bigo.ads.api.AdLoadListener;
import sg.bigo.ads.api.InterstitialAd;
import sg.bigo.ads.api.InterstitialAdLoader;
import sg.bigo.ads.api.InterstitialAdRequest;
import com.drasavel.internal.consent.ConsentPreferences;
import com.drasavel.model.AdData;

/**
 * configure builds the AdConfig. loadAd sets consent, initializes the SDK, and loads the
 * interstitial only inside the init callback.
 */
public class BigoAdapter extends BaseAdAdapter {


    public BigoAdapter(AdData config, AdAdapterListener listener) {
        super(config, listener);

    }

    private InterstitialAdRequest request;
    /**
     * Built in configure. start always calls configure before loadAd, so initialize receives it.
     */
    private AdConfig adConfig;

    @Override
    protected void configure(String data) {

        adConfig = new AdConfig.Builder()
                .setAppId(data)
                .setActivatedTime(System.currentTimeMillis() / 1000)
                .build();


    }

    private InterstitialAd interstitial;

    @Override
    public void show() {

        if (interstitial != null)
            interstitial.show();


    }


    @Override
    protected void loadAd(final String slotId) {
        int consent = ConsentPreferences.getInstance(getAppContext()).getStatus();
        // Status 2 withholds consent and status 1 grants it. Any other status leaves the SDK's
        // consent setting untouched.
        if (consent == 2) {
            BigoAdSdk.setUserConsent(getAppContext(), ConsentOptions.GDPR, false);
        } else if (consent == 1) {
            BigoAdSdk.setUserConsent(getAppContext(), ConsentOptions.GDPR, true);
        }
        //Initialize Bigo Ad SDK before using it
        BigoAdSdk.initialize(getAppContext(), adConfig, new BigoAdSdk.InitListener() {
            @Override
            public void onInitialized() {
                // Built only after initialization, with its own activated time taken at that
                // moment.
                request = new InterstitialAdRequest.Builder().withSlotId(slotId).withActivatedTime(System.currentTimeMillis() / 1000).build();
                InterstitialAdLoader loader = new InterstitialAdLoader.Builder()
                        .withAdLoadListener(new AdLoadListener<InterstitialAd>() {
                            @Override
                            public void onAdLoaded(InterstitialAd interstitialAd) {
                                // Stored before notifyLoaded, so a show call made from the
                                // listener finds the ad.
                                interstitial = interstitialAd;
                                notifyLoaded();
                                interstitial.setAdInteractionListener(new AdInteractionListener() {
                                    @Override
                                    public void onAdError(AdError adError) {
                                        notifyFailed(0);
                                    }

                                    // Impressions are not reported. Opening is reported from
                                    // onAdOpened instead.
                                    @Override
                                    public void onAdImpression() {

                                    }

                                    @Override
                                    public void onAdClicked() {
                                        notifyClicked();
                                    }

                                    @Override
                                    public void onAdOpened() {
                                        notifyOpened();
                                    }

                                    @Override
                                    public void onAdClosed() {
                                        notifyClosed();
                                    }
                                });
                            }

                            @Override
                            public void onError(AdError adError) {
                                // Load errors and display errors both reach the listener as
                                // failure code 0.
                                notifyFailed(0);
                            }
                        })
                        .build();
                loader.loadAd(request);
            }
        });


    }

    @Override
    public void destroy() {
        if (interstitial != null) {
            interstitial.destroy();
            // Cleared so that show does nothing after destroy.
            interstitial = null;
        }
    }
}
