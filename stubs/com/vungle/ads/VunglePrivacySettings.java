package com.vungle.ads;

/** Stand-in for the Vungle SDK (plain ad service standin.PlainAdService, no real ads): the GDPR choice. */
public final class VunglePrivacySettings {

    private static String status = "unknown";

    public static String getGDPRStatus() {
        return status;
    }

    public static void setGDPRStatus(boolean optIn, String consentMessageVersion) {
        status = optIn ? "opted_in" : "opted_out";
    }
}
