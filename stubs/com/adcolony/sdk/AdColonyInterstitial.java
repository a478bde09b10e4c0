package com.adcolony.sdk;

import standin.PlainAdService;

/** Stand-in for the AdColony SDK (plain ad service standin.PlainAdService, no real ads): a filled interstitial. */
public class AdColonyInterstitial {

    private final AdColonyInterstitialListener listener;

    AdColonyInterstitial(AdColonyInterstitialListener listener) {
        this.listener = listener;
    }

    public boolean show() {
        PlainAdService.show(() -> listener.onOpened(this), () -> listener.onClicked(this),
                () -> listener.onClosed(this));
        return true;
    }
}
