package com.telbevio.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the user's name and e-mail address (given on a flyer card); the result is Boolean.TRUE.
 */
public class EmailRequest extends ApiRequest {

    private final String name;
    private final String email;

    public EmailRequest(String name, String email) {
        this.name = name;
        this.email = email;
    }

    @Override
    public String getPath() {
        return "email";
    }

    @Override
    protected void writeParams(JSONObject params) throws JSONException {
        // A null name or e-mail is sent as an explicit JSON null, because put with a plain null
        // would drop the key. Both keys are always present.
        params.put("name", name != null ? name : JSONObject.NULL);
        params.put("email", email != null ? email : JSONObject.NULL);
    }

    @Override
    protected Object parse(Object data) {
        return Boolean.TRUE;
    }
}
