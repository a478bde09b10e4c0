package com.telbevio.sdk;

import org.json.JSONObject;

/**
 * Claims the push reward of a flyer card; the result is a {@link BarInfo}: the user's name,
 * new score (also kept by {@link ApiClient}) and the coupon id of the reward.
 */
public class PushRewardRequest extends ApiRequest {

    @Override
    public String getPath() {
        return "push-reward";
    }

    @Override
    protected Object parse(Object data) {
        return BarInfo.fromJson((JSONObject) data);
    }

    @Override
    void onAnswer(ApiResponse response) {
        if (response.isSuccess()) {
            // Only a success updates the kept points, using the score from this answer.
            ApiClient.getInstance().setPoints(((BarInfo) response.getData()).getScore());
        }
    }
}
