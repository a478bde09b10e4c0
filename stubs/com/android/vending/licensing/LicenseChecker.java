// Stand-in for the Android licensing client (com.android.vending.licensing). The licence server can't
// be had, so every check is refused: checkAccess answers dontAllow() on its own thread, as a server
// answer would arrive.
package com.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
    public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
    }

    public synchronized void checkAccess(final LicenseCheckerCallback callback) {
        new Thread(new Runnable() {
            public void run() {
                callback.dontAllow();
            }
        }).start();
    }

    /** Nothing is bound to a service, so there is nothing to release. */
    public synchronized void onDestroy() {
    }
}
