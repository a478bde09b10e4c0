package com.telbevio.sdk;

/**
 * Stand-in for the MoPub ad SDK's ad configuration (the ad network cannot be reached). The SDK
 * only passes it from an adapter to the ad screen, so it carries nothing.
 */
public class AdConfig {
}
