package com.fyber.inneractive.sdk.external;

import android.content.Context;

import standin.PlainAdService;

/** Stand-in for the Fyber Marketplace (Inneractive) SDK (plain ad service standin.PlainAdService, no real ads): start and consent. */
public final class InneractiveAdManager {

    public static void setGdprConsent(boolean consent) {
    }

    /**
     * Never fails here, unlike Fyber.
     */
    public static void initialize(Context context, String appId, final OnFyberMarketplaceInitializedListener listener) {
        PlainAdService.post(() -> listener.onFyberMarketplaceInitialized(
                OnFyberMarketplaceInitializedListener.FyberInitStatus.SUCCESSFULLY));
    }
}
