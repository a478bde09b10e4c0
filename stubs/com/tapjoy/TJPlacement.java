package com.tapjoy;

import standin.PlainAdService;

/** Stand-in for the Tapjoy SDK (plain ad service standin.PlainAdService, no real ads): a placement's content. */
public class TJPlacement {

    private final String name;
    private final TJPlacementListener listener;
    private boolean ready;

    TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    /**
     * Every request here succeeds; Tapjoy can answer with onRequestFailure instead.
     */
    public void requestContent() {
        PlainAdService.post(() -> {
            ready = true;
            listener.onRequestSuccess(this);
            listener.onContentReady(this);
        });
    }

    public boolean isContentAvailable() {
        return ready;
    }

    public boolean isContentReady() {
        return ready;
    }

    public void showContent() {
        ready = false;
        PlainAdService.show(() -> listener.onContentShow(this), () -> listener.onClick(this),
                () -> listener.onContentDismiss(this));
    }
}
