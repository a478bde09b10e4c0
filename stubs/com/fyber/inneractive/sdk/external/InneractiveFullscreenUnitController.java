package com.fyber.inneractive.sdk.external;

import android.app.Activity;

import standin.PlainAdService;

/** Stand-in for the Fyber Marketplace (Inneractive) SDK (plain ad service standin.PlainAdService, no real ads): shows a spot's ad full screen. */
public class InneractiveFullscreenUnitController implements InneractiveUnitController {

    InneractiveAdSpot spot;
    private InneractiveFullscreenAdEventsListener listener;

    public void addContentController(InneractiveFullscreenVideoContentController controller) {
    }

    public void setEventsListener(InneractiveFullscreenAdEventsListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        spot.ready = false;
        PlainAdService.show(() -> listener.onAdImpression(spot), () -> listener.onAdClicked(spot),
                () -> listener.onAdDismissed(spot));
    }
}
