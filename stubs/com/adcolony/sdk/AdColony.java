package com.adcolony.sdk;

import android.app.Activity;

import standin.PlainAdService;

/** Stand-in for the AdColony SDK (plain ad service standin.PlainAdService, no real ads): start and requests. */
public final class AdColony {

    public static boolean configure(Activity activity, AdColonyAppOptions options, String appId, String... zoneIds) {
        return true;
    }

    public static boolean requestInterstitial(String zoneId, final AdColonyInterstitialListener listener) {
        PlainAdService.post(() -> listener.onRequestFilled(new AdColonyInterstitial(listener)));
        return true;
    }
}
