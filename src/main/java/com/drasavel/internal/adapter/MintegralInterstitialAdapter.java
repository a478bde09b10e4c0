/*
 * Loads and shows a Mintegral interstitial. configure splits the token into an app id and a unit
 * id. loadAd needs both: it sets Mintegral's consent from the stored status, initializes the SDK,
 * preloads with the app id and key, and then builds an interstitial handler from the two halves of
 * the key. Handler callbacks go to the base adapter's notify methods, and show displays the
 * handler if one was created.
 */
package com.drasavel.internal.adapter;

import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler;
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.SDKInitStatusListener;

import java.util.HashMap;
import java.util.Map;

import com.drasavel.internal.consent.ConsentPreferences;
import com.drasavel.model.AdData;

public class MintegralInterstitialAdapter extends BaseAdAdapter {

    /**
     * SDK instance from the factory, set in loadAd and used again inside the init callback for the
     * preload.
     */
    private MBridgeSDK sdk;
    private String appId, unitId;
    private MBNewInterstitialHandler interstitialHandler;

    public MintegralInterstitialAdapter(AdData adData, AdAdapterListener listener) {
        super(adData, listener);
    }

    @Override
    public void show() {
        if (interstitialHandler != null) {
            interstitialHandler.show();
        }
    }

    @Override
    @Deprecated
    protected void configure(String token) {
        // The token must have exactly two parts, as in "123/abc", giving appId "123" and unitId
        // "abc". Any other shape clears both, and loadAd then fails with code 0 before touching
        // the SDK.
        String[] tokenSplit = token.split("/");

        if(tokenSplit.length ==2) {
            appId=tokenSplit[0];
            unitId=tokenSplit[1];
        }
        else {
            appId=null;
            unitId=null;
        }

    }

    @Override
    protected void loadAd(String key) {
        if(appId==null||unitId==null){
            notifyFailed(0);
            return;
        }

        sdk = MBridgeSDKFactory.getMBridgeSDK();
        Map<String, String> map = sdk.getMBConfigurationMap(appId, unitId);
        boolean hasConsent = false;
        // status 2: consent refused
        if (ConsentPreferences.getInstance(getAppContext()).getStatus() != 2) hasConsent = true;
        // Any status other than 2, including 0, counts as consent, so only a refused status sends
        // 0 to the SDK.
        sdk.setConsentStatus(getActivity(), hasConsent ? 1 : 0);
        sdk.init(map, getAppContext(), new SDKInitStatusListener() {
            @Override
            public void onInitFail(String errorMsg) {
                // An init failure is the one case reported with code 1; every other failure in
                // this adapter uses code 0.
                notifyFailed(1);
            }

            @Override
            public void onInitSuccess() {
                // The key must also have two parts: "p1/u1" gives "p1" and "u1" for the handler.
                // The full key, slash included, is sent as app_key in the preload.
                String[] splitAppKey = key.split("/");
                Map<String, Object> preloadMap = new HashMap<>();
                preloadMap.put("app_id", appId);
                preloadMap.put("app_key", key);
                sdk.preload(preloadMap);

                // The preload has already run at this point, so a malformed key still triggers a
                // preload before failing with code 0.
                if (splitAppKey.length != 2) {
                    notifyFailed(0);
                    return;
                }


                // Each successful init creates a new handler, replacing the one that show would
                // otherwise use.
                interstitialHandler = new MBNewInterstitialHandler(getAppContext(), splitAppKey[0], splitAppKey[1]);
                interstitialHandler.setInterstitialVideoListener(new NewInterstitialListener() {
                    @Override
                    public void onResourceLoadSuccess(MBridgeIds mBridgeIds) {
                        notifyLoaded();
                    }

                    @Override
                    public void onResourceLoadFail(MBridgeIds mBridgeIds, String s) {
                        notifyFailed(0);
                    }

                    @Override
                    public void onAdShow(MBridgeIds mBridgeIds) {
                        notifyOpened();
                    }

                    @Override
                    public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
                        notifyClosed();
                    }

                    @Override
                    public void onShowFail(MBridgeIds mBridgeIds, String s) {
                        notifyFailed(0);
                    }

                    // Video completion, end card, campaign load and reward-close events are
                    // ignored; a load is reported only by onResourceLoadSuccess.
                    @Override
                    public void onVideoComplete(MBridgeIds mBridgeIds) {

                    }

                    @Override
                    public void onEndcardShow(MBridgeIds mBridgeIds) {

                    }

                    @Override
                    public void onLoadCampaignSuccess(MBridgeIds mBridgeIds) {

                    }

                    @Override
                    public void onAdClicked(MBridgeIds mBridgeIds) {
                        notifyClicked();
                    }

                    @Override
                    public void onAdCloseWithNIReward(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {

                    }
                });
                interstitialHandler.load();
            }
        });
    }

    @Override
    public void destroy() {

    }
}
