package sg.bigo.ads.api;

import standin.PlainAdService;

/** Stand-in for the Bigo Ads SDK (plain ad service standin.PlainAdService, no real ads): a loaded interstitial. */
public class InterstitialAd {

    private AdInteractionListener listener;

    InterstitialAd() {
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public void show() {
        // Never calls onAdImpression here, unlike Bigo.
        PlainAdService.show(() -> listener.onAdOpened(), () -> listener.onAdClicked(),
                () -> listener.onAdClosed());
    }

    public void destroy() {
    }
}
