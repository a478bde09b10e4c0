package com.drasavel.internal.adapter;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.drasavel.internal.consent.ConsentPreferences;
import com.drasavel.model.AdData;

/**
 * The SDK instance is created in configure and initialized in loadAd. The interstitial exists
 * only after initialization finishes.
 */
public final class AppLovinAdapter extends BaseAdAdapter {
    private MaxInterstitialAd interstitial;


    public AppLovinAdapter(AdData config, AdAdapterListener listener) {
        super(config, listener);
    }


    @Override
    public void configure(final String data) {
        // If a ready interstitial is already held, loaded is reported at once and the SDK instance
        // is kept; loadAd then keeps that interstitial.
        if (interstitial != null && interstitial.isReady()) {
            notifyLoaded();
        } else {


            AppLovinSdkSettings settings = new AppLovinSdkSettings(getAppContext());
            settings.setMuted(true);
            settings.setVerboseLogging(false);

            // sdk must be assigned here, because loadAd uses it right away.
            sdk = AppLovinSdk.getInstance(data, settings, getActivity());
            sdk.setMediationProvider("max");

        }
    }


    AppLovinSdk sdk;

    @Override
    public void show() {
        if (interstitial != null && interstitial.isReady()) {
            interstitial.showAd();

        }

    }


    @Override
    protected void loadAd(final String code) {
        if (interstitial != null && interstitial.isReady())
            return;

        // Status 2 passes no consent and any other status passes consent. This is set
        // before initialization and before the ad is created.
        if (ConsentPreferences.getInstance(getAppContext()).getStatus() == 2)
            AppLovinPrivacySettings.setHasUserConsent(false, getActivity());
        else
            AppLovinPrivacySettings.setHasUserConsent(true, getActivity());

        sdk.initializeSdk(new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration appLovinSdkConfiguration) {

                // A new interstitial is created on every initialization callback and shares
                // adListener; the one it replaces is destroyed.
                if (interstitial != null)
                    interstitial.destroy();
                interstitial = new MaxInterstitialAd(code, sdk, getActivity());
                interstitial.setListener(adListener);

                interstitial.loadAd();

            }
        });


    }


    @Override
    public void destroy() {
        if (interstitial != null) {
            interstitial.destroy();
            // Cleared so that show does nothing after destroy.
            interstitial = null;
        }
    }

    MaxAdListener adListener = new MaxAdListener() {
        @Override
        public void onAdLoaded(MaxAd ad) {
            notifyLoaded();

        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            notifyOpened();
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            // Display failures and load failures both reach notifyFailed with the SDK's error
            // code.
            notifyFailed(error.getCode());
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            notifyClosed();

        }

        @Override
        public void onAdClicked(MaxAd ad) {
            notifyClicked();
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            notifyFailed(error.getCode());
        }
    };


}
