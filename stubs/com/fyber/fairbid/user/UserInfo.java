package com.fyber.fairbid.user;

import android.content.Context;

/** Stand-in for the Fyber FairBid SDK (plain ad service standin.PlainAdService, no real ads): the user's consent. */
public final class UserInfo {

    public static void setGdprConsent(boolean consent, Context context) {
    }

    public static void setLgpdConsent(boolean consent, Context context) {
    }
}
