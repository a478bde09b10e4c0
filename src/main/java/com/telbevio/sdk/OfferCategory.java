package com.telbevio.sdk;

import org.json.JSONObject;

/**
 * A category of offers (single choice in the filter).
 */
public class OfferCategory extends OfferItem {

    private static final long serialVersionUID = 1L;

    public OfferCategory(int id, String name) {
        super(id, name);
    }

    static OfferCategory fromJson(JSONObject o) {
        // A missing id reads as 0, and a missing name as an empty string.
        return new OfferCategory(o.optInt("id"), o.optString("name"));
    }
}
