package com.unity3d.ads;

/** Stand-in for the Unity Ads SDK (plain ad service standin.PlainAdService, no real ads): the answer to load. */
public interface IUnityAdsLoadListener {
    void onUnityAdsAdLoaded(String placementId);

    void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message);
}
