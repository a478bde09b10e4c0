package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.sdk.AppLovinSdk;

import standin.PlainAdService;

/** Stand-in for the AppLovin SDK (plain ad service standin.PlainAdService, no real ads): an interstitial of an ad unit. */
public class MaxInterstitialAd implements MaxAd {

    private MaxAdListener listener;
    private boolean ready;

    public MaxInterstitialAd(String adUnitId, AppLovinSdk sdk, Activity activity) {
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    /**
     * Every load here ends in onAdLoaded; the AppLovin SDK can call onAdLoadFailed instead.
     */
    public void loadAd() {
        PlainAdService.post(() -> {
            ready = true;
            listener.onAdLoaded(this);
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        ready = false;
        PlainAdService.show(() -> listener.onAdDisplayed(this), () -> listener.onAdClicked(this),
                () -> listener.onAdHidden(this));
    }

    public void destroy() {
        ready = false;
    }
}
