package com.applovin.sdk;

import android.content.Context;

/** Stand-in for the AppLovin SDK (plain ad service standin.PlainAdService, no real ads): the user's consent. */
public final class AppLovinPrivacySettings {

    public static void setHasUserConsent(boolean hasConsent, Context context) {
    }
}
