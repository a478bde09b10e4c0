package com.vungle.ads;

import android.content.Context;

import standin.PlainAdService;

/** Stand-in for the Vungle SDK (plain ad service standin.PlainAdService, no real ads): an interstitial of a placement. */
public class InterstitialAd extends BaseAd {

    private InterstitialAdListener listener;
    private boolean ready;

    public InterstitialAd(Context context, String placementId, AdConfig config) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * Always succeeds here and ignores adMarkup, placement and config; the real SDK can call
     * onAdFailedToLoad.
     */
    public void load(String adMarkup) {
        PlainAdService.post(() -> {
            ready = true;
            listener.onAdLoaded(this);
        });
    }

    public boolean canPlayAd() {
        return ready;
    }

    public void play(Context context) {
        ready = false;
        PlainAdService.show(() -> {
            listener.onAdStart(this);
            listener.onAdImpression(this);
        }, () -> listener.onAdClicked(this), () -> listener.onAdEnd(this));
    }
}
