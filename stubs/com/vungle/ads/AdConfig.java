package com.vungle.ads;

/** Stand-in for the Vungle SDK (plain ad service standin.PlainAdService, no real ads): options of an ad. */
public class AdConfig {

    /**
     * Ignored here; Vungle plays the ad in this orientation.
     */
    public void setAdOrientation(int orientation) {
    }
}
