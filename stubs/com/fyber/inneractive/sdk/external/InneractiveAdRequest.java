package com.fyber.inneractive.sdk.external;

/** Stand-in for the Fyber Marketplace (Inneractive) SDK (plain ad service standin.PlainAdService, no real ads): a request for a spot. */
public class InneractiveAdRequest {

    public InneractiveAdRequest(String spotId) {
    }
}
