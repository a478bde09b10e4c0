package com.fyber.inneractive.sdk.external;

/** Stand-in for the Fyber Marketplace (Inneractive) SDK (plain ad service standin.PlainAdService, no real ads): what shows a spot's ad. */
public interface InneractiveUnitController {

    class AdDisplayError extends Exception {
    }
}
