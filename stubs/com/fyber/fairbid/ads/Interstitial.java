package com.fyber.fairbid.ads;

import android.app.Activity;

import com.fyber.fairbid.ads.interstitial.InterstitialListener;

import java.util.HashSet;
import java.util.Set;

import standin.PlainAdService;

/** Stand-in for the Fyber FairBid SDK (plain ad service standin.PlainAdService, no real ads): interstitials by placement. */
public final class Interstitial {

    private static InterstitialListener listener;
    private static final Set<String> available = new HashSet<>();

    public static void setInterstitialListener(InterstitialListener l) {
        listener = l;
    }

    /**
     * Every request here ends in onAvailable; FairBid can answer with onUnavailable instead.
     */
    public static void request(final String placementId) {
        PlainAdService.post(() -> {
            available.add(placementId);
            listener.onAvailable(placementId);
        });
    }

    public static boolean isAvailable(String placementId) {
        return available.contains(placementId);
    }

    public static void show(final String placementId, Activity activity) {
        available.remove(placementId);
        PlainAdService.show(() -> listener.onShow(placementId, new ImpressionData()),
                () -> listener.onClick(placementId), () -> listener.onHide(placementId));
    }
}
