package com.telbevio.sdk;

import org.json.JSONObject;

/**
 * A kind of offer (multiple choice in the filter).
 */
public class OfferType extends OfferItem {

    private static final long serialVersionUID = 1L;

    public OfferType(int id, String name) {
        super(id, name);
    }

    static OfferType fromJson(JSONObject o) {
        // A missing id reads as 0.
        return new OfferType(o.optInt("id"), o.optString("name"));
    }
}
