package com.telbevio.sdk;

import org.json.JSONException;

/**
 * One page of the featured rewards slider; the result is a {@link DataList} of {@link Offer}.
 */
public class OfferListRequest extends PageRequest {

    /**
     * A null page means page 0; count is how many offers one page holds.
     */
    public OfferListRequest(int count, Integer page) {
        super(count, page);
    }

    @Override
    public String getPath() {
        return "offers/featured";
    }

    @Override
    protected Object parse(Object data) throws JSONException {
        return Json.list(data, Json.OFFER);
    }
}
