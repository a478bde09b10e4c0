package com.telbevio.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One offer, with images of the given size; the result is an {@link Offer}.
 */
public class OfferRequest extends ApiRequest {

    private final int offerId;

    public OfferRequest(int offerId) {
        this.offerId = offerId;
    }

    @Override
    public String getPath() {
        return "offer";
    }

    @Override
    protected void writeParams(JSONObject params) throws JSONException {
        // The id is sent as given, with no check here.
        params.put("id", offerId);
    }

    @Override
    protected Object parse(Object data) {
        // The server's data must be a JSON object, or the cast fails.
        return Offer.fromJson((JSONObject) data);
    }
}
