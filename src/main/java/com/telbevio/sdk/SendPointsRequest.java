package com.telbevio.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds points a game gives a user; the result is the user's new balance (Integer), kept by
 * {@link ApiClient} when it is the logged-in user's.
 */
public class SendPointsRequest extends ApiRequest {

    private final int userId;
    private final int points;

    public SendPointsRequest(int userId, int points) {
        this.userId = userId;
        this.points = points;
    }

    @Override
    public String getPath() {
        return "points/send";
    }

    @Override
    protected void writeParams(JSONObject params) throws JSONException {
        params.put("userId", userId);
        params.put("points", points);
    }

    @Override
    protected Object parse(Object data) {
        // A missing "points" field reads as 0.
        return ((JSONObject) data).optInt("points");
    }

    @Override
    void onAnswer(ApiResponse response) {
        ProfileData profile = ApiClient.getInstance().getProfile();
        // The stored balance changes only for the logged-in user; points sent to anyone else, or
        // with nobody logged in, leave it alone.
        if (response.isSuccess() && profile != null && profile.getId() == userId) {
            ApiClient.getInstance().setPoints((Integer) response.getData());
        }
    }
}
