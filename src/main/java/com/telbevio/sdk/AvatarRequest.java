package com.telbevio.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Makes an image file of the server the user's avatar; the result is the avatar's URL (String),
 * and the user's profile, kept by {@link ApiClient}, is loaded again.
 */
class AvatarRequest extends ApiRequest {

    private final int fileId;

    AvatarRequest(int fileId) {
        this.fileId = fileId;
    }

    @Override
    public String getPath() {
        return "avatar";
    }

    @Override
    protected void writeParams(JSONObject params) throws JSONException {
        params.put("fileId", fileId);
    }

    @Override
    protected Object parse(Object data) {
        // optString gives "" when imageUrl is missing, so the result is never null.
        return ((JSONObject) data).optString("imageUrl");
    }

    @Override
    void onAnswer(ApiResponse response) {
        if (response.isSuccess()) {
            // Loads the profile again so the copy ApiClient keeps carries the new avatar. Started
            // from the request thread as a separate request.
            RequestManager.getInstance().execute(new ProfileRequest());
        }
    }
}
