package com.telbevio.sdk;

import org.json.JSONObject;

/**
 * A brand offers are from (multiple choice in the filter; a flyer's brand).
 */
public class OfferBrand extends OfferItem {

    private static final long serialVersionUID = 1L;

    public OfferBrand(int id, String name) {
        super(id, name);
    }

    static OfferBrand fromJson(JSONObject o) {
        // A missing id reads as 0, and a missing name as an empty string.
        return new OfferBrand(o.optInt("id"), o.optString("name"));
    }
}
