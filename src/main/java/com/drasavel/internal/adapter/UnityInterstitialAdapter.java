/*
 * Loads and shows a Unity Ads interstitial. configure keeps the game id. loadAd records the
 * placement and, only while Unity Ads is not yet initialized, writes GDPR consent metadata and
 * initializes before loading; otherwise it goes straight to UnityAds.load. show plays the
 * placement from the latest loadAd. Load results pass through the shared load listener and show
 * results through a per-show listener to the base adapter's notify methods.
 */
package com.drasavel.internal.adapter;

import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;
import com.unity3d.ads.metadata.MetaData;

import com.drasavel.internal.consent.ConsentPreferences;
import com.drasavel.model.AdData;

public class UnityInterstitialAdapter extends BaseAdAdapter {

    private String gameId;
    private String placementId;

    public UnityInterstitialAdapter(AdData adData, AdAdapterListener listener) {
        super(adData, listener);
    }

    @Override
    @Deprecated
    protected void configure(String token) {
        // Only the part before the first slash is kept, so "500/x" gives "500"; a token without a
        // slash is used whole.
        gameId = token.split("/")[0];
    }

    @Override
    public void show() {
        UnityAds.show(getActivity(), placementId, new UnityAdsShowOptions(), new IUnityAdsShowListener() {
            @Override
            public void onUnityAdsShowFailure(String s, UnityAds.UnityAdsShowError unityAdsShowError, String s1) {
                notifyFailed(0);
            }

            @Override
            public void onUnityAdsShowStart(String s) {
                notifyOpened();
            }

            @Override
            public void onUnityAdsShowClick(String s) {
                notifyClicked();
            }

            @Override
            public void onUnityAdsShowComplete(String s, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
                // The end of a show, in any completion state, is reported as closed.
                notifyClosed();
            }
        });
    }

    @Override
    protected void loadAd(String key) {
        // A key that is the literal text "null" fails at once with code 0 and leaves placementId
        // unchanged.
        if(key.equals("null")) {
            notifyFailed(0);
            return;
        }
        placementId=key;

        // Consent metadata is written only when Unity Ads is not yet initialized, so this adapter
        // does not resend a consent change made after the first successful init.
        if (!UnityAds.isInitialized()) {
            boolean test = false;
            // Test mode is on only for this one gameId.
            if (gameId.equals("14851"))
                test = true;

            // status 2: consent refused
            if (ConsentPreferences.getInstance(getAppContext()).getStatus() == 2){
                MetaData consentMetaData = new MetaData(getActivity());
                consentMetaData.set("gdpr.consent", Boolean.FALSE);
                consentMetaData.commit();
            }else{
                MetaData consentMetaData = new MetaData(getActivity());
                consentMetaData.set("gdpr.consent", Boolean.TRUE);
                consentMetaData.commit();
            }

            UnityAds.initialize(getActivity(), gameId, test, new IUnityAdsInitializationListener() {
                @Override
                public void onInitializationComplete() {
                    UnityAds.load(key, loadListener);
                }

                @Override
                public void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError, String s) {
                    notifyFailed(0);
                }
            });
        } else {
            UnityAds.load(placementId, loadListener);
        }
    }

    @Override
    public void destroy() {

    }

    private IUnityAdsLoadListener loadListener = new IUnityAdsLoadListener() {
        @Override
        public void onUnityAdsAdLoaded(String s) {
            notifyLoaded();
        }

        @Override
        public void onUnityAdsFailedToLoad(String s, UnityAds.UnityAdsLoadError unityAdsLoadError, String s1) {
            notifyFailed(0);
        }
    };

}
