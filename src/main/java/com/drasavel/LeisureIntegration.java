package com.drasavel;

import android.app.Activity;

import ads.Ad;
import logging.Logger;

import com.drasavel.internal.DefaultAdFactory;
import com.drasavel.model.AdResponse;
import com.drasavel.networking.ApiConfig;
import com.drasavel.networking.ApiService;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The game's side of the ad mediation. init starts it for the game's activity: the config comes
 * from the mediation server, an ad is cached at once and again after each one closes, and a new
 * config is applied when the controller signals one. The level-result window asks isLoaded and
 * showAds on the UI thread.
 */
public final class LeisureIntegration {

    private static final Logger logger = Logger.forClass(LeisureIntegration.class);
    /**
     * One thread runs the blocking config requests, so the init fetch and any update fetch run one
     * after another, never at once.
     */
    private static final Executor worker = Executors.newSingleThreadExecutor();

    /**
     * Both fields are volatile because they are written off the UI thread and read on it.
     */
    private static volatile Activity activity;
    private static volatile Ad ad;

    private LeisureIntegration() {
    }

    /**
     * Call this with the game's activity. ad stays null, and isLoaded false, until a config
     * arrives, and for good if none does.
     */
    public static void init(final Activity activity) {
        LeisureIntegration.activity = activity;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                AdResponse response = fetchConfig();
                // With no server or a failed request there is no controller, so ads stay off.
                if (response != null) {
                    ad = new DefaultAdFactory().create(response);
                    ad.setAdListener(listener);
                    ad.requestConsent(activity, true, consentCallback);
                    cache();
                }
            }
        });
    }

    public static boolean isLoaded() {
        return ad != null && ad.isAdLoaded();
    }

    public static void showAds() {
        if (ad != null) {
            ad.show();
        }
    }

    /**
     * Caches on the UI thread, after the ready notices that the controller has posted there, since
     * each of them resets its state.
     */
    private static void cache() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ad.cache(activity);
            }
        });
    }

    private static AdResponse fetchConfig() {
        if (ApiConfig.server == null) {
            logger.debug("no mediation server set");
            return null;
        }
        try {
            // This is a blocking request, so it only runs on the worker.
            return ApiService.config().execute().body();
        } catch (Exception e) {
            logger.debug("no config: " + e);
            return null;
        }
    }

    private static final Ad.AdListener listener = new Ad.AdListener() {
        @Override
        public void onAdReady() {
        }

        @Override
        public void onAdCached() {
        }

        @Override
        public void onAdFailed(Throwable cause) {
            // cause must not be null here.
            logger.debug("no ad: " + cause.getMessage());
        }

        @Override
        public void onAdOpened() {
        }

        @Override
        public void onAdClicked() {
        }

        @Override
        public void onAdClosed() {
            // Caches at once on the calling thread rather than posting through cache().
            ad.cache(activity);
        }

        @Override
        public void onAdDismissed() {
            // The server has a new config: the networks are made again from it and cache anew.
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    AdResponse response = fetchConfig();
                    if (response != null) {
                        // The same controller is kept and only its networks change, then it caches
                        // again.
                        ad.update(response);
                        cache();
                    }
                }
            });
        }

        @Override
        public void onAdLeftApplication() {
        }
    };

    private static final Ad.ConsentCallback consentCallback = new Ad.ConsentCallback() {
        @Override
        public void onConsentFormOpened() {
            logger.debug("consent form opened");
        }

        @Override
        public void onError(String message) {
            logger.debug("consent: " + message);
        }
    };
}
