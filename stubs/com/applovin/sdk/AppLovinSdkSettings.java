package com.applovin.sdk;

import android.content.Context;

/** Stand-in for the AppLovin SDK (plain ad service standin.PlainAdService, no real ads): settings. */
public class AppLovinSdkSettings {

    public AppLovinSdkSettings(Context context) {
    }

    public void setMuted(boolean muted) {
    }

    public void setVerboseLogging(boolean verbose) {
    }
}
