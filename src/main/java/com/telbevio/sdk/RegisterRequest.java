package com.telbevio.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers the user for a flyer card's coupon by name and e-mail; the result is the coupon
 * ({@link CardResult}).
 */
public class RegisterRequest extends ApiRequest {

    private final int cardId;
    private final boolean authorized;
    private String name;
    private String email;

    /**
     * @param authorized whether the user is logged in (the server then knows the address)
     */
    public RegisterRequest(int cardId, boolean authorized) {
        this.cardId = cardId;
        this.authorized = authorized;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public String getPath() {
        return "card/register";
    }

    @Override
    protected void writeParams(JSONObject params) throws JSONException {
        params.put("cardId", cardId);
        params.put("authorized", authorized);
        // An unset name or e-mail goes out as an explicit JSON null so the key is always present;
        // put with a plain null would drop the key.
        params.put("name", name != null ? name : JSONObject.NULL);
        params.put("email", email != null ? email : JSONObject.NULL);
    }

    @Override
    protected Object parse(Object data) {
        // The data must be a JSON object; any other type throws ClassCastException, which transmit
        // answers as a bad answer, code -2.
        return CardResult.fromJson((JSONObject) data);
    }
}
