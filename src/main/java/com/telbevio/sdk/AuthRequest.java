package com.telbevio.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request that starts a session: the answer <code>{"token":...,"profile":{...}}</code> logs the
 * user in (before the callback is told) and the result is the user's {@link ProfileData}.
 */
public abstract class AuthRequest extends ApiRequest {

    private final String login;
    /**
     * Set by parse() from the answer and read by onAnswer() afterwards, both on the request
     * thread.
     */
    private String token;

    protected AuthRequest(String login) {
        this.login = login;
    }

    public String getLogin() {
        return login;
    }

    @Override
    protected void writeParams(JSONObject params) throws JSONException {
        params.put("login", login);
    }

    @Override
    protected Object parse(Object data) throws JSONException {
        JSONObject answer = (JSONObject) data;
        // getString and getJSONObject throw JSONException when "token" or "profile" is missing.
        token = answer.getString("token");
        return ProfileData.fromJson(answer.getJSONObject("profile"));
    }

    @Override
    void onAnswer(ApiResponse response) {
        // Only a successful answer starts the session. This runs on the request thread, before
        // deliver().
        if (response.isSuccess()) {
            ApiClient.getInstance().startSession(token, (ProfileData) response.getData());
        }
    }
}
