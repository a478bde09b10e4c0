package com.tapjoy;

/** Stand-in for the Tapjoy SDK (plain ad service standin.PlainAdService, no real ads): the user's consent. */
public class TJPrivacyPolicy {

    private static final TJPrivacyPolicy instance = new TJPrivacyPolicy();

    public static TJPrivacyPolicy getInstance() {
        return instance;
    }

    public void setUserConsent(String consent) {
    }
}
