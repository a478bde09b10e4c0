package com.telbevio.external.mobileads;

/**
 * Stand-in for the MoPub ad SDK's interstitial listener (the ad network cannot be reached). The
 * SDK only names it as a return type, so it declares nothing.
 */
public interface MoPubInterstitial$c {
}
