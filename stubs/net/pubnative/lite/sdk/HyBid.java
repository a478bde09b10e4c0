package net.pubnative.lite.sdk;

import android.app.Application;

/** Stand-in for the HyBid (PubNative) SDK (plain ad service standin.PlainAdService, no real ads): start and the user's data choices. */
public final class HyBid {

    private static final UserDataManager userDataManager = new UserDataManager();

    /**
     * Does nothing here, unlike HyBid, which starts its SDK.
     */
    public static void initialize(String appToken, Application application) {
    }

    public static UserDataManager getUserDataManager() {
        return userDataManager;
    }
}
