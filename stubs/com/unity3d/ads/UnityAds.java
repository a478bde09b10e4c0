package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;

import standin.PlainAdService;

/** Stand-in for the Unity Ads SDK (plain ad service standin.PlainAdService, no real ads): start, load and show by placement. */
public final class UnityAds {

    public enum UnityAdsShowError {
    }

    public enum UnityAdsShowCompletionState {
        COMPLETED
    }

    public enum UnityAdsInitializationError {
    }

    public enum UnityAdsLoadError {
    }

    private static boolean initialized;

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Ignores gameId and testMode and always succeeds; the real SDK can call
     * onInitializationFailed.
     */
    public static void initialize(Context context, String gameId, boolean testMode,
            final IUnityAdsInitializationListener listener) {
        PlainAdService.post(() -> {
            initialized = true;
            listener.onInitializationComplete();
        });
    }

    public static void load(final String placementId, final IUnityAdsLoadListener listener) {
        PlainAdService.post(() -> listener.onUnityAdsAdLoaded(placementId));
    }

    public static void show(Activity activity, final String placementId, UnityAdsShowOptions options,
            final IUnityAdsShowListener listener) {
        // Always ends COMPLETED and never calls onUnityAdsShowFailure, unlike the real SDK.
        PlainAdService.show(() -> listener.onUnityAdsShowStart(placementId),
                () -> listener.onUnityAdsShowClick(placementId),
                () -> listener.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED));
    }
}
