package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;

import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.logger.IronSourceError;

import java.util.HashSet;
import java.util.Set;

import standin.PlainAdService;

/** Stand-in for the ironSource SDK (plain ad service standin.PlainAdService, no real ads): demand-only interstitials by instance id. */
public final class IronSource {

    public enum AD_UNIT {
        INTERSTITIAL
    }

    private static ISDemandOnlyInterstitialListener listener;
    private static final Set<String> loaded = new HashSet<>();

    public static void initISDemandOnly(Context context, String appKey, AD_UNIT... adUnits) {
    }

    public static void setConsent(boolean consent) {
    }

    public static void setMediationType(String type) {
    }

    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener l) {
        listener = l;
    }

    /**
     * Every load here ends in onInterstitialAdReady; the ironSource SDK can call
     * onInterstitialAdLoadFailed instead.
     */
    public static void loadISDemandOnlyInterstitial(Activity activity, final String instanceId) {
        PlainAdService.post(() -> {
            loaded.add(instanceId);
            listener.onInterstitialAdReady(instanceId);
        });
    }

    public static void showISDemandOnlyInterstitial(final String instanceId) {
        if (!loaded.remove(instanceId)) {
            PlainAdService.post(() -> listener.onInterstitialAdShowFailed(instanceId,
                    new IronSourceError("no ad loaded for " + instanceId)));
            return;
        }
        PlainAdService.show(() -> listener.onInterstitialAdOpened(instanceId),
                () -> listener.onInterstitialAdClicked(instanceId),
                () -> listener.onInterstitialAdClosed(instanceId));
    }
}
