// Stand-in for the Android licensing client (com.android.vending.licensing, the app's own variant):
// the answers a licence check can give. The stand-in's checker only ever gives dontAllow().
package com.android.vending.licensing;

public interface LicenseCheckerCallback {
    void allow();

    void dontAllow();

    void applicationError(ApplicationErrorCode errorCode);

    void licenseCheckedAsValid();

    /** Errors a check could report; the stand-in reports none, it refuses. */
    enum ApplicationErrorCode {
    }
}
