package com.telbevio.sdk;

import org.json.JSONException;

/**
 * One page of the popular offers of the home screen; the result is a {@link DataList} of {@link Offer}.
 */
public class FeaturedOffersRequest extends PageRequest {

    public FeaturedOffersRequest(int count, Integer page) {
        // count and page go to PageRequest unchanged.
        super(count, page);
    }

    @Override
    public String getPath() {
        return "offers/popular";
    }

    @Override
    protected Object parse(Object data) throws JSONException {
        // Json.OFFER reads each element as an Offer.
        return Json.list(data, Json.OFFER);
    }
}
