package net.pubnative.lite.sdk;

/** Stand-in for the HyBid (PubNative) SDK (plain ad service standin.PlainAdService, no real ads): the user's consent; asked until given or denied. */
public class UserDataManager {

    private Boolean consent;

    UserDataManager() {
    }

    public boolean shouldAskConsent() {
        return consent == null;
    }

    public void grantConsent() {
        consent = true;
    }

    public void denyConsent() {
        consent = false;
    }
}
