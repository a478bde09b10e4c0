/*
 * Logs in at the "login" path, sending AuthRequest's parameters plus the password.
 */
package com.telbevio.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in by e-mail and password.
 */
public class LoginRequest extends AuthRequest {

    private final String password;

    public LoginRequest(String email, String password) {
        super(email);
        this.password = password;
    }

    @Override
    public String getPath() {
        return "login";
    }

    @Override
    protected void writeParams(JSONObject params) throws JSONException {
        // The parent writes its parameters first; "password" is then added to the same object.
        super.writeParams(params);
        params.put("password", password);
    }
}
