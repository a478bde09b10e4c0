package ads;

import com.drasavel.model.AdResponse;

/**
 * A full-screen ad that is cached first and shown when the host asks. The controller tells the host
 * what happens through {@link AdListener}.
 */
public interface Ad {

    /**
     * LeisureIntegration.isLoaded asks this before showAds is called.
     */
    boolean isAdLoaded();

    void show();

    /**
     * Starts caching an ad; the argument must be the Activity the networks load in.
     */
    void cache(Object activity);

    /**
     * LeisureIntegration calls this once per init, with the Activity and force true.
     */
    void requestConsent(Object context, boolean force, ConsentCallback callback);

    /**
     * LeisureIntegration sets one listener before the first cache.
     */
    void setAdListener(AdListener listener);

    /**
     * Replaces the networks with those of a new config.
     */
    void update(AdResponse response);

    interface AdListener {

        void onAdReady();

        void onAdCached();

        void onAdFailed(Throwable cause);

        void onAdOpened();

        void onAdClicked();

        void onAdClosed();

        /**
         * Also told when the server has a new config for the controller.
         */
        void onAdDismissed();

        void onAdLeftApplication();
    }

    interface ConsentCallback {

        void onConsentFormOpened();

        void onError(String message);
    }
}
