package com.unity3d.ads;

/** Stand-in for the Unity Ads SDK (plain ad service standin.PlainAdService, no real ads): show options. */
public class UnityAdsShowOptions {
}
