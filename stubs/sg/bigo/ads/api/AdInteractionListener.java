package sg.bigo.ads.api;

/** Stand-in for the Bigo Ads SDK (plain ad service standin.PlainAdService, no real ads): events of a shown ad. */
public interface AdInteractionListener {
    void onAdError(AdError error);

    void onAdImpression();

    void onAdClicked();

    void onAdOpened();

    void onAdClosed();
}
