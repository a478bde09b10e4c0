/*
 * Loads and shows an InMobi interstitial. configure must run first: it stores the account id and
 * builds the GDPR extras once from the stored consent status. loadAd parses the placement key,
 * initializes the InMobi SDK with those values and, on success, creates and loads an interstitial
 * that reports through the shared adListener. show then displays the most recently created
 * interstitial.
 */
package com.drasavel.internal.adapter;

import android.util.Log;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.inmobi.sdk.InMobiSdk;
import com.inmobi.sdk.SdkInitializationListener;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.drasavel.internal.consent.ConsentPreferences;
import com.drasavel.model.AdData;

public class InMobiInterstitialAdapter extends BaseAdAdapter {

    private final String tag = "i";
    /**
     * Listener shared by every InMobiInterstitial that loadAd creates. It passes display,
     * dismiss, click and load results to the base adapter's notify callbacks.
     */
    private InterstitialAdEventListener adListener = new InterstitialAdEventListener() {
        @Override
        public void onAdDisplayed(InMobiInterstitial inMobiInterstitial, AdMetaInfo adMetaInfo) {
            notifyOpened();
            Log.d("####","onAdDisplayed");
        }

        public void handleReceived(InMobiInterstitial inMobiInterstitial) {
            Log.d("####","onAdReceived");
        }

        @Override
        public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
            Log.d("####","onAdDismissed");
            notifyClosed();
        }

        // A display failure goes through the same notifyFailed(0) as a load failure, so the
        // listener cannot tell the two apart by code.
        @Override
        public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {
            notifyFailed(0);
            Log.d("####","onAdDisplayFailed");
        }

        @Override
        public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {
            Log.d("####","onAdWillDisplay");
        }

        @Override
        public void onRewardsUnlocked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
            Log.d("####","onRewardsUnlocked");
        }

        @Override
        public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
            Log.d("####","onUserLeftApplication");
        }

        @Override
        public void onAdClicked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
            notifyClicked();
            Log.d("####","onAdClicked");
        }
        @Override
        public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus status) {
            // All load failures use code 0; the status message is only logged.
            notifyFailed(0);
            Log.d("####","onAdLoadFailed" +status.getMessage());
        }

        @Override
        public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial, AdMetaInfo adMetaInfo) {
            notifyLoaded();
            Log.d("####","onAdLoadSucceeded" );
        }
    };


    public InMobiInterstitialAdapter(AdData adData, AdAdapterListener listener) {
        super(adData, listener);
    }


    private String appId;

    /**
     * Replaced on every successful init, so show acts on the interstitial from the most recent
     * successful load.
     */
    private InMobiInterstitial interstitial;
    /**
     * Built by configure and reused unchanged by every loadAd, so a consent change is not seen
     * until configure runs again.
     */
    private  JSONObject extras;


    /**
     * Needs a finished load. The interstitial field stays null until loadAd's init callback
     * succeeds.
     */
    @Override
    public void show() {
        interstitial.show();
    }


    /**
     * Stores the token as the InMobi account id and builds the consent extras once. loadAd reads
     * both, so configure must run first.
     */
    @Override
    public void configure(String token) {
        extras=new JSONObject();
        appId=token;

        try {
            // 0: GDPR does not apply, 1: consent given, otherwise consent refused
            int consentStatus = ConsentPreferences.getInstance(getAppContext()).getStatus();
            // For example, status 1 gives gdpr "1" with consent available true, status 2 gives
            // gdpr "1" with false, and status 0 gives gdpr "0" with true.
            if(consentStatus==0) {
                extras.put("gdpr", "0");
                extras.put("gdpr_consent_available", true);
            } else {
                extras.put("gdpr", "1");
                if(consentStatus==1)extras.put("gdpr_consent_available", true);
                else extras.put("gdpr_consent_available", false);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    protected void loadAd(String key) {
        // The key is parsed before the SDK init, so a non-numeric key throws NumberFormatException
        // out of loadAd and no init starts.
        final long l = Long.parseLong(key);

        // Init runs on every load. An init error is reported as code 0 and no interstitial is
        // created.
        InMobiSdk.init(getAppContext(), appId, extras, new SdkInitializationListener() {
            @Override
            public void onInitializationComplete(final Error error) {
                if (null != error) {
                    notifyFailed(0);
                } else {
                    interstitial = new InMobiInterstitial(getAppContext(), l, adListener);
                    interstitial.load();
                }
            }
        });

    }

    @Override
    public void destroy() {

    }

}
