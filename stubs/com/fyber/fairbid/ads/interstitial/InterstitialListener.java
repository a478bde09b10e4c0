package com.fyber.fairbid.ads.interstitial;

import com.fyber.fairbid.ads.ImpressionData;

/** Stand-in for the Fyber FairBid SDK (plain ad service standin.PlainAdService, no real ads): interstitial events by placement. */
public interface InterstitialListener {
    void onShow(String placementId, ImpressionData data);

    void onShowFailure(String placementId, ImpressionData data);

    void onAvailable(String placementId);

    void onUnavailable(String placementId);

    void onClick(String placementId);

    void onHide(String placementId);

    void onRequestStart(String placementId, String requestId);
}
