/*
 * Loads and shows a HyBid interstitial. configure initializes the SDK with the token. loadAd
 * passes the stored consent choice to HyBid and starts a load, and the SDK's listener callbacks go
 * to the base adapter's notify methods. The ad field holds the current interstitial, which show
 * and destroy both read.
 */
package com.drasavel.internal.adapter;

import android.util.Log;

import net.pubnative.lite.sdk.HyBid;
import net.pubnative.lite.sdk.interstitial.HyBidInterstitialAd;

import com.drasavel.internal.consent.ConsentPreferences;
import com.drasavel.model.AdData;

public class HyBidInterstitialAdapter extends BaseAdAdapter {

    private HyBidInterstitialAd ad;

    public HyBidInterstitialAdapter(AdData adData, AdAdapterListener listener) {
        super(adData, listener);
    }

    @Override
    protected void configure(String token) {
        // The SDK is initialized against the Application of the current activity, so configure
        // needs an activity to be available.
        HyBid.initialize(token, getActivity().getApplication());
    }

    @Override
    public void show() {
        if ((ad != null) && ad.isReady()) {
            ad.show();
        }
    }

    @Override
    protected void loadAd(String key) {
        int pr = ConsentPreferences.getInstance(getAppContext()).getStatus();
        HyBid.getUserDataManager().shouldAskConsent();

        // 1: consent given, 2: consent refused
        if(pr==2) HyBid.getUserDataManager().denyConsent();
        else if(pr==1) HyBid.getUserDataManager().grantConsent();

        // Each load replaces the previous ad object. Status values other than 1 and 2, such as 0,
        // leave HyBid's consent as it was before this call.
        ad = new HyBidInterstitialAd(getAppContext(), key, new HyBidInterstitialAd.Listener() {
            @Override
            public void onInterstitialLoaded() {
                notifyLoaded();
            }

            @Override
            public void onInterstitialLoadFailed(Throwable throwable) {
                // Every load failure is reported with code 0, whatever the throwable carries.
                notifyFailed(0);
                Log.d("###", "didFailed");
                throwable.printStackTrace();
            }

            @Override
            public void onInterstitialImpression() {
                notifyOpened();
            }

            @Override
            public void onInterstitialDismissed() {
                notifyClosed();
            }

            @Override
            public void onInterstitialClick() {
                notifyClicked();
            }
        });

        ad.load();
    }

    @Override
    public void destroy() {
        if (ad != null) {
            ad.destroy();
            // Cleared so a later show does nothing until the next load.
            ad = null;
        }
    }
}
