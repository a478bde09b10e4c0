package com.adcolony.sdk;

/** Stand-in for the AdColony SDK (plain ad service standin.PlainAdService, no real ads): app options. */
public class AdColonyAppOptions {

    public AdColonyAppOptions setPrivacyConsentString(String framework, String consent) {
        return this;
    }
}
