package com.ironsource.mediationsdk.logger;

/** Stand-in for the ironSource SDK (plain ad service standin.PlainAdService, no real ads): an error. */
public class IronSourceError {

    private final String message;

    public IronSourceError(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
