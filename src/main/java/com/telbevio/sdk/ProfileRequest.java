package com.telbevio.sdk;

import org.json.JSONObject;

/**
 * The logged-in user's profile; the result is a {@link ProfileData}, also kept by
 * {@link ApiClient}.
 */
public class ProfileRequest extends ApiRequest {

    @Override
    public String getPath() {
        return "profile";
    }

    @Override
    protected Object parse(Object data) {
        return ProfileData.fromJson((JSONObject) data);
    }

    @Override
    void onAnswer(ApiResponse response) {
        if (response.isSuccess()) {
            // Only a success replaces the profile kept by ApiClient, and an error keeps the old
            // one.
            ApiClient.getInstance().setProfile((ProfileData) response.getData());
        }
    }
}
