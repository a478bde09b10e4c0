package com.telbevio.sdk;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * An ad card to show in a flyer card: its id, name, type, title, advertiser and the base URL its
 * HTML is shown under.
 */
public class AdCardData implements Serializable {

    /**
     * Version of the serialized form. Change it when the fields change, so that older serialized
     * cards are refused.
     */
    private static final long serialVersionUID = 1L;

    long id;
    String name;
    String baseUrl;
    int type;
    String title;
    String advertiser;

    /**
     * A missing id or type reads as 0. The strings are whatever Json.string gives for a missing
     * key.
     */
    void read(JSONObject o) {
        id = o.optLong("id");
        name = Json.string(o, "name");
        baseUrl = Json.string(o, "baseUrl");
        type = o.optInt("type");
        title = Json.string(o, "title");
        advertiser = Json.string(o, "advertiser");
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getAdvertiser() {
        return advertiser;
    }
}
