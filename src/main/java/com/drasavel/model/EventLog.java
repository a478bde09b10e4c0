package com.drasavel.model;

import android.util.Log;

/**
 * Logs a numbered mediation event: 1 ad closed, 2 bad network id, 8 no ads to show.
 */
public final class EventLog {

    private EventLog() {
    }

    public static void send(int code, String message) {
        // Logged at info level under the tag EventLog, e.g. "8 no ads".
        Log.i("EventLog", code + " " + message);
    }
}
