package com.drasavel.internal.adapter;

import com.bytedance.sdk.openadsdk.api.init.PAGConfig;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialRequest;

import com.drasavel.internal.consent.ConsentPreferences;
import com.drasavel.model.AdData;

public class PangleInterstitialAdapter extends BaseAdAdapter {

    private PAGInterstitialAd ad;
    private String appId;

    public PangleInterstitialAdapter(AdData adData, AdAdapterListener listener) {
        super(adData, listener);
    }

    /**
     * Consent value 0 only for status 2, otherwise 1. GDPR consent gets that value, do-not-sell gets
     * the opposite value, and child-directed is always 1.
     */
    private PAGConfig buildConfig() {
        int consentValue;
        // status 2: consent refused
        if(ConsentPreferences.getInstance(getAppContext()).getStatus() == 2){
            consentValue = 0;
        }else {
            consentValue = 1;
        }

        return new PAGConfig.Builder()
            .appId(appId)
            .supportMultiProcess(false)
            .setGDPRConsent(consentValue)
            .setDoNotSell(consentValue == 0 ? 1 : 0)
            .setChildDirected(1)
            .build();
    }

    @Override
    @Deprecated
    protected void configure(String token) {
        appId = token;
    }

    @Override
    public void show() {
        // The interaction listener is attached just before showing. ad is cleared afterwards, so
        // each loaded ad shows at most once and a second show without a new load does nothing.
        if (ad != null) {
            ad.setAdInteractionListener(new PAGInterstitialAdInteractionListener() {
                @Override
                public void onAdShowed() {
                    notifyOpened();
                }

                @Override
                public void onAdClicked() {
                    notifyClicked();
                }

                @Override
                public void onAdDismissed() {
                    notifyClosed();
                }
            });
            ad.show(getActivity());
            ad = null;
        }
    }

    @Override
    protected void loadAd(String adId) {
        // buildConfig runs on every load, so it reads the current consent status and appId each
        // time.
        PAGSdk.init(getAppContext(), buildConfig(), new PAGSdk.PAGInitCallback() {
            @Override
            public void success() {
                PAGInterstitialAd.loadAd(adId, new PAGInterstitialRequest(), new PAGInterstitialAdLoadListener() {

                    @Override
                    public void onAdLoaded(PAGInterstitialAd pagInterstitialAd) {
                        // Assigned before notifyLoaded so a show triggered from that callback
                        // finds the ad.
                        ad = pagInterstitialAd;
                        notifyLoaded();
                    }

                    @Override
                    public void onError(int i, String s) {
                        notifyFailed(0);
                    }
                });
            }

            @Override
            public void fail(int i, String s) {
                notifyFailed(0);
            }
        });
    }

    @Override
    public void destroy() {

    }
}
