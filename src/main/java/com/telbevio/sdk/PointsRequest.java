package com.telbevio.sdk;

import org.json.JSONObject;

/**
 * The user's points balance; the result is an Integer, also kept by {@link ApiClient} (a change
 * is posted as a {@link ScoreEvent}).
 */
public class PointsRequest extends ApiRequest {

    @Override
    public String getPath() {
        return "points";
    }

    @Override
    protected Object parse(Object data) {
        // A missing points field reads as 0.
        return ((JSONObject) data).optInt("points");
    }

    @Override
    void onAnswer(ApiResponse response) {
        // Only a successful answer updates the kept balance.
        if (response.isSuccess()) {
            ApiClient.getInstance().setPoints((Integer) response.getData());
        }
    }
}
