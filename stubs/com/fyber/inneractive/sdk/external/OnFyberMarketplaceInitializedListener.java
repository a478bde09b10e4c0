package com.fyber.inneractive.sdk.external;

/** Stand-in for the Fyber Marketplace (Inneractive) SDK (plain ad service standin.PlainAdService, no real ads): the answer to initialize. */
public interface OnFyberMarketplaceInitializedListener {

    enum FyberInitStatus {
        SUCCESSFULLY
    }

    void onFyberMarketplaceInitialized(FyberInitStatus status);
}
