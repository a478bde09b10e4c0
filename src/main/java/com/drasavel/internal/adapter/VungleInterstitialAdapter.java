/*
 * Plays a Vungle interstitial through BaseAdAdapter's notify callbacks. configure keeps the key
 * and sets the SDK's GDPR flag from the stored consent status. loadAd starts the SDK
 * asynchronously; only on success does it create and load the InterstitialAd and route its
 * listener events to notify calls. show then plays the ad if it is ready.
 */
package com.drasavel.internal.adapter;

import com.drasavel.internal.consent.ConsentPreferences;
import com.drasavel.model.AdData;
import com.vungle.ads.AdConfig;
import com.vungle.ads.BaseAd;
import com.vungle.ads.InitializationListener;
import com.vungle.ads.InterstitialAd;
import com.vungle.ads.InterstitialAdListener;
import com.vungle.ads.VungleAds;
import com.vungle.ads.VungleError;
import com.vungle.ads.VunglePrivacySettings;

/**
 * Wraps a Vungle interstitial behind the shared adapter callbacks. appId must be set by
 * configure before loadAd runs, since init reads it.
 */
public class VungleInterstitialAdapter extends BaseAdAdapter {

  private InterstitialAd interstitialAd;
  private String placementId;
  private String appId;

  public VungleInterstitialAdapter(AdData adData, AdAdapterListener listener) {
    super(adData, listener);
  }

  @Override
  public void show() {
    // interstitialAd stays null until init succeeds, so show does nothing before then. An existing
    // ad that cannot play yet reports code 1, unlike the 0 used for SDK errors.
    if (interstitialAd != null) {
      if (interstitialAd.canPlayAd()) {
        interstitialAd.play(getActivity());
      } else {
        notifyFailed(1);
      }
    }
  }

  @Override
  public void destroy() {

  }

  @Deprecated
  @Override
  protected void configure(String publicKey) {
    // The key passed in is stored as the Vungle app id and used later by loadAd.
    this.appId = publicKey;
    VunglePrivacySettings.getGDPRStatus();

    // status 2 means the user declined personalized ads
    if (ConsentPreferences.getInstance(getAppContext()).getStatus() == 2) {
      VunglePrivacySettings.setGDPRStatus(false, "1.0.0");
    } else {
      // Reached for every other stored status, including 1 for agreed and 0 when no choice has
      // been saved.
      VunglePrivacySettings.setGDPRStatus(true, "1.0.0");
    }
  }

  @Override
  protected void loadAd(String placementId) {
    // An init failure is reported as notifyFailed(0), and no ad is created.
    VungleAds.init(getActivity(), appId, new InitializationListener() {
      @Override
      public void onSuccess() {
        VungleInterstitialAdapter.this.placementId = placementId;
        AdConfig adConfig = new AdConfig();
        adConfig.setAdOrientation(2);
        interstitialAd = new InterstitialAd(getAppContext(), VungleInterstitialAdapter.this.placementId, adConfig);
        interstitialAd.load(null);
        // Start maps to opened, and both end and leaving the app map to closed. Load and play
        // failures both report code 0, and impressions produce no callback.
        interstitialAd.setAdListener(new InterstitialAdListener() {
          @Override
          public void onAdClicked(BaseAd baseAd) {
            notifyClicked();
          }

          @Override
          public void onAdEnd(BaseAd baseAd) {
            notifyClosed();
          }

          @Override
          public void onAdFailedToLoad(BaseAd baseAd, VungleError vungleError) {
            notifyFailed(0);
          }

          @Override
          public void onAdFailedToPlay(BaseAd baseAd, VungleError vungleError) {
            notifyFailed(0);
          }

          @Override
          public void onAdImpression(BaseAd baseAd) {

          }

          @Override
          public void onAdLeftApplication(BaseAd baseAd) {
            notifyClosed();
          }

          @Override
          public void onAdLoaded(BaseAd baseAd) {
            notifyLoaded();
          }

          @Override
          public void onAdStart(BaseAd baseAd) {
            notifyOpened();
          }
        });


      }

      @Override
      public void onError(VungleError vungleError) {
        notifyFailed(0);
      }
    });
  }
}
