package com.applovin.sdk;

import android.content.Context;

import standin.PlainAdService;

/** Stand-in for the AppLovin SDK (plain ad service standin.PlainAdService, no real ads): the SDK. */
public class AppLovinSdk {

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        // Unlike AppLovin, not one shared instance.
        return new AppLovinSdk();
    }

    public void setMediationProvider(String provider) {
    }

    public void initializeSdk(final SdkInitializationListener listener) {
        PlainAdService.post(() -> listener.onSdkInitialized(new AppLovinSdkConfiguration()));
    }
}
