package com.telbevio.sdk;

/**
 * The server's advert settings: whether ad cards are enabled, the ad network is ready, ads are
 * blocked for this app, and the advertiser goes into card statistics.
 */
public class AdSettings {

    /**
     * Set by code in this package. All four are false until the settings are read.
     */
    boolean enabled;
    boolean ready;
    boolean blocked;
    boolean tracking;

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public boolean isTrackingEnabled() {
        return tracking;
    }
}
