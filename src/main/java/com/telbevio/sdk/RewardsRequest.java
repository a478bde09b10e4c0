package com.telbevio.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of the user's rewards (coupons); the result is a {@link DataList} of {@link CardResult}.
 */
public class RewardsRequest extends PageRequest {

    public RewardsRequest(int count, Integer page) {
        super(count, page);
    }

    @Override
    public String getPath() {
        return "rewards";
    }

    @Override
    protected Object parse(Object data) throws JSONException {
        // Each JSON object of the page becomes a CardResult, and the DataList built here is what
        // RewardsResponseCallback casts to.
        return Json.list(data, new Json.Reader<CardResult>() {
            @Override
            public CardResult read(JSONObject o) {
                return CardResult.fromJson(o);
            }
        });
    }
}
