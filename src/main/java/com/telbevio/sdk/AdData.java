package com.telbevio.sdk;

import org.json.JSONObject;

/**
 * The ad card the server offers for a flyer card: the ad card's data and the URL its HTML is
 * loaded from. Not cached when the server has no ad to show.
 */
public class AdData extends AdCardData {

    private static final long serialVersionUID = 1L;

    private String url;
    private boolean cached;

    /**
     * Reads an ad; null gives an ad that is not cached (nothing to show).
     */
    static AdData fromJson(JSONObject o) {
        // Never returns null. A null object gives an empty ad that is not cached.
        AdData ad = new AdData();
        if (o != null) {
            ad.read(o);
            ad.url = Json.string(o, "url");
            // Only an ad with a URL to load its HTML from counts as cached.
            ad.cached = ad.url != null;
        }
        return ad;
    }

    public String getUrl() {
        return url;
    }

    public boolean isCached() {
        return cached;
    }
}
