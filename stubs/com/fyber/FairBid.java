package com.fyber;

import android.app.Activity;

/** Stand-in for the Fyber FairBid SDK (plain ad service standin.PlainAdService, no real ads): start. */
public class FairBid {

    public static class Settings {
        public static void setMuted(boolean muted) {
        }
    }

    public static FairBid configureForAppId(String appId) {
        return new FairBid();
    }

    public FairBid disableAutoRequesting() {
        return this;
    }

    public void start(Activity activity) {
    }
}
