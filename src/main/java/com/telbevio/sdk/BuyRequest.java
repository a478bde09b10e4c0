package com.telbevio.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Buys an offer for the user's points. The server answers with the bought coupon (a
 * {@link CardResult} with its code) and the user's new balance, or refuses (e.g. points short).
 */
public class BuyRequest extends ApiRequest {

    private final int offerId;
    /**
     * Read from the answer by parse() and stored by onAnswer(), both on the request thread.
     */
    private int balance;

    public BuyRequest(int offerId) {
        this.offerId = offerId;
    }

    @Override
    public String getPath() {
        return "buy";
    }

    @Override
    protected void writeParams(JSONObject params) throws JSONException {
        params.put("id", offerId);
    }

    @Override
    protected Object parse(Object data) throws JSONException {
        JSONObject answer = (JSONObject) data;
        // getInt and getJSONObject throw JSONException when "balance" or "card" is missing.
        balance = answer.getInt("balance");
        return CardResult.fromJson(answer.getJSONObject("card"));
    }

    @Override
    void onAnswer(ApiResponse response) {
        if (response.isSuccess()) {
            // The new balance is stored before the callback is told, so the top menu can show it.
            ApiClient.getInstance().setPoints(balance);
        }
    }
}
