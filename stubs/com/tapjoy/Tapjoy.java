package com.tapjoy;

import android.app.Activity;
import android.content.Context;

import java.util.Hashtable;

import standin.PlainAdService;

/** Stand-in for the Tapjoy SDK (plain ad service standin.PlainAdService, no real ads): connect and placements. */
public final class Tapjoy {

    public static void setActivity(Activity activity) {
    }

    /**
     * Never fails here, unlike Tapjoy.
     */
    public static boolean connect(Context context, String sdkKey, Hashtable<String, ?> flags,
            final TJConnectListener listener) {
        PlainAdService.post(listener::onConnectSuccess);
        return true;
    }

    public static TJPlacement getPlacement(String name, TJPlacementListener listener) {
        return new TJPlacement(name, listener);
    }
}
