/*
 * Serves a Chartboost interstitial. configure records the user's data-use consent and splits the
 * network string into app id and signature. loadAd creates the interstitial with a callback that
 * maps cache, show, dismiss and click events to the notify methods. It then starts the SDK and
 * caches the ad once the start succeeds. show plays a cached ad and otherwise reports failure, and
 * destroy does nothing.
 */
package com.drasavel.internal.adapter;

import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ads.Interstitial;
import com.chartboost.sdk.callbacks.InterstitialCallback;
import com.chartboost.sdk.callbacks.StartCallback;
import com.chartboost.sdk.events.CacheError;
import com.chartboost.sdk.events.CacheEvent;
import com.chartboost.sdk.events.ClickError;
import com.chartboost.sdk.events.ClickEvent;
import com.chartboost.sdk.events.DismissEvent;
import com.chartboost.sdk.events.ImpressionEvent;
import com.chartboost.sdk.events.ShowError;
import com.chartboost.sdk.events.ShowEvent;
import com.chartboost.sdk.events.StartError;
import com.chartboost.sdk.privacy.model.GDPR;
import com.drasavel.internal.consent.ConsentPreferences;
import com.drasavel.model.AdData;

/**
 * configure expects "appId/appSignature". loadAd creates the interstitial first, then starts the
 * SDK and caches the ad only after a successful start.
 */
public final class ChartboostAdapter extends BaseAdAdapter {
    private Interstitial interstitial;
    /**
     * Filled by configure from the first two slash-separated parts; for example, "abc/xyz" gives
     * appId "abc" and appSignature "xyz".
     */
    private String appId, appSignature;


    public ChartboostAdapter(AdData config, AdAdapterListener listener) {
        super(config, listener);
    }

    @Override
    public void configure(String data) {
        try {


            // Status 2 adds non-behavioral consent and status 1 adds behavioral consent. Other
            // values add nothing. Consent is added before the SDK is started in loadAd.
            int consent = ConsentPreferences.getInstance(getAppContext()).getStatus();
            if (consent == 2) {
                GDPR gdpr = new GDPR(GDPR.GDPR_CONSENT.NON_BEHAVIORAL);
                Chartboost.addDataUseConsent(getAppContext(), gdpr);
            } else if (consent == 1) {
                GDPR gdpr = new GDPR(GDPR.GDPR_CONSENT.BEHAVIORAL);
                Chartboost.addDataUseConsent(getAppContext(), gdpr);
            }
            // With no slash in data, reading strs[1] throws and the catch prints the error. appId
            // is then already set, but appSignature stays unchanged.
            String[] strs = data.split("/");
            appId = strs[0];
            appSignature = strs[1];
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void show() {
        if (interstitial != null) {
            // An interstitial that exists but is not cached yet is reported as failure code 0
            // instead of being shown. With no interstitial, nothing happens.
            if (interstitial.isCached()) {

                interstitial.show();

            } else {
                notifyFailed(0);
            }
        }

    }


    @Override
    protected void loadAd(final String code) {

        // The literal text "null" as a unit id fails at once with code 0, without creating an ad
        // or starting the SDK.
        if (code.equals("null")) {
            notifyFailed(0);
        } else {


            // Created before the SDK is started, so the start callback below can call cache on it.
            interstitial = new Interstitial(code, new InterstitialCallback() {
                @Override
                public void onAdLoaded(CacheEvent cacheEvent, CacheError cacheError) {
                    // A non-null cache error means the load failed. Its code name is only logged.
                    if (cacheError != null) {
                        Log.d("###", "Interstitial cached error: " + cacheError.getCode().name());
                        notifyFailed(0);
                    } else
                        notifyLoaded();
                }

                @Override
                public void onAdShown(ShowEvent showEvent, ShowError showError) {
                    // A show error is logged and reported as failure code 0. Otherwise the ad
                    // counts as opened.
                    if (showError != null) {
                        Log.d("###", "Interstitial show error: " + showError.getCode().name());
                        notifyFailed(0);
                    } else
                        notifyOpened();

                }

                @Override
                public void onAdRequestedToShow(ShowEvent showEvent) {
                    // Show requests and recorded impressions are only logged and never reach the
                    // listener.
                    Log.d("###", "onAdRequestedToShow");
                }

                @Override
                public void onAdDismiss(DismissEvent dismissEvent) {
                    notifyClosed();
                }
                @Override
                public void onImpressionRecorded(ImpressionEvent impressionEvent) {
                    Log.d("###", "onImpressionRecorded");
                }

                @Override
                public void onAdClicked(ClickEvent clickEvent, ClickError clickError) {
                    // The click error is ignored, so every click callback is reported as a click.
                    notifyClicked();
                }
            }, null);

            Chartboost.startWithAppId(getAppContext(), appId, appSignature, new StartCallback() {
                @Override
                public void onStartCompleted(StartError startError) {
                    // A start error is logged and reported as failure code 0.
                    if (startError == null) {
                        interstitial.cache();
                    } else {
                        Log.d("###", "SDK initialized with error: " + startError.getCode().name());
                        notifyFailed(0);
                    }
                }
            });


        }


    }

    /**
     * Nothing is released here, and the interstitial field stays set.
     */
    @Override
    public void destroy() {
    }

}
