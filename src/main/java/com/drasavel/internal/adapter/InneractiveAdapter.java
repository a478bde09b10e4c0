/*
 * Serves an Inneractive fullscreen video interstitial. configure keeps the app id. loadAd sets
 * GDPR consent and initializes the SDK. After a successful initialization, it creates an ad spot
 * holding a fullscreen unit controller with a video content controller, then requests an ad for
 * the code. Request results and fullscreen events go to the notify methods. show plays the spot's
 * selected controller when it is ready, and destroy releases the spot.
 */
package com.drasavel.internal.adapter;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenVideoContentController;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.fyber.inneractive.sdk.external.OnFyberMarketplaceInitializedListener;
import com.drasavel.internal.consent.ConsentPreferences;
import com.drasavel.model.AdData;

/**
 * configure stores the app id. Each successful initialization in loadAd builds a fresh ad spot
 * with a fullscreen video unit.
 */
public final class InneractiveAdapter extends BaseAdAdapter {

    private InneractiveAdSpot adSpot;
    private String appId;


    public InneractiveAdapter(AdData config, AdAdapterListener listener) {
        super(config, listener);
    }

    @Override
    public void configure(String data) {
        // Only stored here. It is read by initialize in loadAd.
        appId = data;

    }


    @Override
    public void show() {
        // adSpot is null until initialization has succeeded in loadAd, so show needs that to have
        // happened first.
        if (adSpot.isReady()) {
            // The cast matches the one fullscreen controller that loadAd adds to the spot.
            InneractiveFullscreenUnitController controller = (InneractiveFullscreenUnitController) adSpot.getSelectedUnitController();

            controller.show(getActivity());
        }
    }


    @Override
    protected void loadAd(final String code) {

        int consent = ConsentPreferences.getInstance(getAppContext()).getStatus();
        // Status 2 withholds consent and status 1 grants it. Other statuses leave the setting as
        // it was.
        if (consent == 2) {
            InneractiveAdManager.setGdprConsent(false);
        } else if (consent == 1) {
            InneractiveAdManager.setGdprConsent(true);
        }

        InneractiveAdManager.initialize(getAppContext(),appId, new OnFyberMarketplaceInitializedListener() {
            @Override
            public void onFyberMarketplaceInitialized(FyberInitStatus fyberInitStatus) {
                // Any status other than SUCCESSFULLY fails with code 0 and creates no spot.
                if (fyberInitStatus != FyberInitStatus.SUCCESSFULLY) {
                    notifyFailed(0);
                } else {
                    // A new spot is created on each successful initialization. A previous spot is
                    // not destroyed at this point.
                    adSpot = InneractiveAdSpotManager.get().createSpot();

                    InneractiveFullscreenUnitController fullscreenUnitController = new InneractiveFullscreenUnitController();

                    InneractiveFullscreenVideoContentController videoContentController = new InneractiveFullscreenVideoContentController();

                    fullscreenUnitController.addContentController(videoContentController);

                    // The shared eventsListener field is used, so every spot reports through the
                    // same notify calls.
                    fullscreenUnitController.setEventsListener(eventsListener);


                    adSpot.addUnitController(fullscreenUnitController);

                    InneractiveAdSpot.RequestListener requestListener = new InneractiveAdSpot.RequestListener() {
                        @Override
                        public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot adSpot) {
                            notifyLoaded();
                        }

                        @Override
                        public void onInneractiveFailedAdRequest(InneractiveAdSpot adSpot, InneractiveErrorCode inneractiveErrorCode) {
                            // The SDK's error code is dropped, and the listener gets a failure
                            // with code 0.
                            notifyFailed(0);
                        }
                    };

                    adSpot.setRequestListener(requestListener);

                    final InneractiveAdRequest request = new InneractiveAdRequest(code);

                // Send the request to the Inneractive's server
                    adSpot.requestAd(request);
                }
            }
        });




    }



    @Override
    public void destroy() {
        if (adSpot != null) {
            adSpot.destroy();
            // Cleared after release, so a later destroy does not release the same spot again.
            adSpot = null;
        }

    }

    InneractiveFullscreenAdEventsListener eventsListener = new InneractiveFullscreenAdEventsListener() {
        @Override
        public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {
            // Opening is reported when the impression is recorded.
            notifyOpened();
        }

        @Override
        public void onAdClicked(InneractiveAdSpot inneractiveAdSpot) {
            notifyClicked();
        }

        // Transitions to the internal browser and to external apps are not reported.
        @Override
        public void onAdWillCloseInternalBrowser(InneractiveAdSpot adSpot) {

        }

        @Override
        public void onAdWillOpenExternalApp(InneractiveAdSpot adSpot) {

        }

        @Override
        public void onAdEnteredErrorState(InneractiveAdSpot adSpot, InneractiveUnitController.AdDisplayError error) {
            // A display error is reported as failure code 0.
            notifyFailed(0);
        }

        @Override
        public void onAdDismissed(InneractiveAdSpot adSpot) {
            notifyClosed();
        }
    };
}
