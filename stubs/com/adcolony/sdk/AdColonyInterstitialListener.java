package com.adcolony.sdk;

/** Stand-in for the AdColony SDK (plain ad service standin.PlainAdService, no real ads): interstitial events. */
public abstract class AdColonyInterstitialListener {

    public abstract void onRequestFilled(AdColonyInterstitial ad);

    public void onOpened(AdColonyInterstitial ad) {
    }

    public void onClicked(AdColonyInterstitial ad) {
    }

    public void onClosed(AdColonyInterstitial ad) {
    }
}
