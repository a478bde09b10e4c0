package net.pubnative.lite.sdk.interstitial;

import android.content.Context;

import standin.PlainAdService;

/** Stand-in for the HyBid (PubNative) SDK (plain ad service standin.PlainAdService, no real ads): an interstitial of a zone. */
public class HyBidInterstitialAd {

    public interface Listener {
        void onInterstitialLoaded();

        void onInterstitialLoadFailed(Throwable error);

        void onInterstitialImpression();

        void onInterstitialDismissed();

        void onInterstitialClick();
    }

    private final Listener listener;
    private boolean ready;

    public HyBidInterstitialAd(Context context, String zoneId, Listener listener) {
        this.listener = listener;
    }

    /**
     * Always succeeds here, whatever the zone id; the real SDK can call onInterstitialLoadFailed.
     */
    public void load() {
        PlainAdService.post(() -> {
            ready = true;
            listener.onInterstitialLoaded();
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        ready = false;
        PlainAdService.show(listener::onInterstitialImpression, listener::onInterstitialClick,
                listener::onInterstitialDismissed);
    }

    public void destroy() {
        ready = false;
    }
}
