package sg.bigo.ads.api;

import standin.PlainAdService;

/** Stand-in for the Bigo Ads SDK (plain ad service standin.PlainAdService, no real ads): loads an interstitial. */
public class InterstitialAdLoader {

    private AdLoadListener<InterstitialAd> listener;

    public static class Builder {
        private final InterstitialAdLoader loader = new InterstitialAdLoader();

        public Builder withAdLoadListener(AdLoadListener<InterstitialAd> listener) {
            loader.listener = listener;
            return this;
        }

        public InterstitialAdLoader build() {
            return loader;
        }
    }

    public void loadAd(InterstitialAdRequest request) {
        // Every load succeeds here; Bigo may call onError instead.
        PlainAdService.post(() -> listener.onAdLoaded(new InterstitialAd()));
    }
}
