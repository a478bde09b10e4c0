package com.drasavel.model;

/**
 * The mediation server's answer to a config request.
 */
public class AdResponse {

    /**
     * There is no setter, so getConfig returns null when the answer carries no config.
     */
    MediationConfig config;

    public MediationConfig getConfig() {
        return config;
    }
}
