package com.unity3d.ads;

/** Stand-in for the Unity Ads SDK (plain ad service standin.PlainAdService, no real ads): the answer to initialize. */
public interface IUnityAdsInitializationListener {
    void onInitializationComplete();

    void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message);
}
