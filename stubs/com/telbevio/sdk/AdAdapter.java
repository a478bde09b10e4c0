package com.telbevio.sdk;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the MoPub ad SDK's base of interstitial adapters (the ad network cannot be
 * reached): the context and ad configuration an adapter works with, and the steps an adapter
 * implements (read the ad server's answer, show the ad, open the ad's screen).
 */
public abstract class AdAdapter {

    protected Context context;

    protected AdConfig adConfig;

    protected abstract void parseResponse(Map<String, String> response);

    protected abstract void showAd(AdConfig adConfig);

    protected abstract void openActivity();
}
