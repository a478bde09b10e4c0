package com.vungle.ads;

import android.content.Context;

import standin.PlainAdService;

/** Stand-in for the Vungle SDK (plain ad service standin.PlainAdService, no real ads): start. */
public final class VungleAds {

    public static void init(Context context, String appId, final InitializationListener listener) {
        // Always succeeds here; Vungle's init may answer onError.
        PlainAdService.post(listener::onSuccess);
    }
}
