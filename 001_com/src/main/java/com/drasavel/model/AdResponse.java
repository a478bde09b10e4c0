package com.drasavel.model;

/**
 * The mediation server's answer to a config request.
 */
public class AdResponse {

    AdConfig2 config;

    public AdConfig2 getConfig() {
        return config;
    }
}
