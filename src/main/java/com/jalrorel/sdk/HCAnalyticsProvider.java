package com.jalrorel.sdk;

/**
 * The SDK's own analytics provider. The tree names no host for its events, so it writes them to
 * the debug log.
 */
final class HCAnalyticsProvider {

    private boolean destroyed = false;

    HCAnalyticsProvider() {
    }

    final void track(String event, String params) {
        // Once destroyed, events are dropped; nothing resets the flag.
        if (!destroyed) {
            // debug_print logs only when HCLib.DEBUG is set.
            Utils.debug_print(event + (params == null ? "" : " " + params), "HCAnalytics");
        }
    }

    final void destroy() {
        destroyed = true;
    }
}
