/*
 * Keeps a shared list of analytics providers and fans each tracked event out to all of them.
 * register skips a provider already present; destroy shuts every provider down and empties the
 * list.
 */
package com.jalrorel.sdk;

import java.util.Vector;

/**
 * Hands the events tracked through Utils.track to every registered provider.
 */
final class Analytics {

    private static final Vector PROVIDERS = new Vector();

    private Analytics() {
    }

    static final void registerAnalyticsProvider(HCAnalyticsProvider provider) {
        synchronized (PROVIDERS) {
            // contains uses equals, so registering one provider twice leaves one entry.
            if (!PROVIDERS.contains(provider)) {
                PROVIDERS.addElement(provider);
            }
        }
    }

    static final void track(String event, String params) {
        synchronized (PROVIDERS) {
            for (int i = 0; i < PROVIDERS.size(); i++) {
                ((HCAnalyticsProvider) PROVIDERS.elementAt(i)).track(event, params);
            }
        }
    }

    static final void destroy() {
        synchronized (PROVIDERS) {
            for (int i = 0; i < PROVIDERS.size(); i++) {
                ((HCAnalyticsProvider) PROVIDERS.elementAt(i)).destroy();
            }
            // After this, track reaches no provider until one is registered again.
            PROVIDERS.removeAllElements();
        }
    }
}
