package com.fyber.inneractive.sdk.external;

import standin.PlainAdService;

/** Stand-in for the Fyber Marketplace (Inneractive) SDK (plain ad service standin.PlainAdService, no real ads): a spot that requests an ad. */
public class InneractiveAdSpot {

    public interface RequestListener {
        void onInneractiveSuccessfulAdRequest(InneractiveAdSpot spot);

        void onInneractiveFailedAdRequest(InneractiveAdSpot spot, InneractiveErrorCode error);
    }

    boolean ready;
    private InneractiveFullscreenUnitController controller;
    private RequestListener listener;

    InneractiveAdSpot() {
    }

    public void addUnitController(InneractiveFullscreenUnitController controller) {
        this.controller = controller;
        controller.spot = this;
    }

    public InneractiveUnitController getSelectedUnitController() {
        return controller;
    }

    public void setRequestListener(RequestListener listener) {
        this.listener = listener;
    }

    /**
     * Every request here succeeds; the Inneractive SDK can call onInneractiveFailedAdRequest
     * instead.
     */
    public void requestAd(InneractiveAdRequest request) {
        PlainAdService.post(() -> {
            ready = true;
            listener.onInneractiveSuccessfulAdRequest(this);
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void destroy() {
        ready = false;
    }
}
