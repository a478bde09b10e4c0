/*
 * Wraps the AdColony SDK for one interstitial zone. configure keeps the app id. loadAd sets the
 * GDPR consent string, configures the SDK with that id and the zone code, and requests an
 * interstitial whose callbacks become the base class notify events. show plays the ad only after a
 * fill has stored it.
 */
package com.drasavel.internal.adapter;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.drasavel.internal.consent.ConsentPreferences;
import com.drasavel.model.AdData;

public class AdColonyAdapter extends BaseAdAdapter {


    public AdColonyAdapter(AdData config, AdAdapterListener listener) {
        super(config, listener);

    }

    /**
     * Set by configure, which start always runs before loadAd, so it is in place for
     * AdColony.configure.
     */
    String appId;

    @Override
    public void configure(String data) {
        this.appId = data;



    }

    AdColonyInterstitial interstitial;

    @Override
    public void show() {
        if (interstitial != null)
            interstitial.show();
    }

    @Override
    protected void loadAd(final String code) {

        AdColonyAppOptions appOptions = new AdColonyAppOptions();
        // Status 2 passes consent string "0", and any other status, including an unset one, passes
        // "1".
        if (ConsentPreferences.getInstance(getAppContext()).getStatus() == 2)
            appOptions.setPrivacyConsentString("GDPR", "0");
        else
            appOptions.setPrivacyConsentString("GDPR", "1");

        AdColony.configure(getActivity(), appOptions, appId, code);

        AdColony.requestInterstitial(code, new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(AdColonyInterstitial ad) {
                interstitial = ad;
                notifyLoaded();
            }

            public void onRequestNotFilled(AdColonyZone zone) {
                notifyFailed(0);
            }

            public void onOpened(AdColonyInterstitial ad) {
                 notifyOpened();
            }

            // An expiring ad is reported as failure code 0, the same as an unfilled request.
            public void onExpiring(AdColonyInterstitial ad) {

                notifyFailed(0);
            }

            // Leaving the application is reported as a close, so a listener can receive onClosed
            // from here as well as from onClosed below.
            public void onLeftApplication(AdColonyInterstitial ad) {
                notifyClosed();
            }

            public void onClicked(AdColonyInterstitial ad) {
                notifyClicked();
            }

            public void onClosed(AdColonyInterstitial ad) {
                notifyClosed();
            }
        });
    }

    @Override
    public void destroy() {


    }

}
