package com.telbevio.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server to send a new password to the e-mail address; the result is Boolean.TRUE.
 */
public class PasswordResetRequest extends ApiRequest {

    private String email;

    public void setEmail(String email) {
        this.email = email;
    }

    /** Same as {@link #setCallback}. */
    public void setListener(ApiCallback listener) {
        setCallback(listener);
    }

    @Override
    public String getPath() {
        return "password/reset";
    }

    @Override
    protected void writeParams(JSONObject params) throws JSONException {
        // A null address is sent as JSON null, because put with null would remove the key.
        params.put("email", email != null ? email : JSONObject.NULL);
    }

    @Override
    protected Object parse(Object data) {
        // The server's data is not read here.
        return Boolean.TRUE;
    }
}
