/*
 * Posts a player's uid and an amount of money to "stats/money". The answer's data is never read:
 * parse always returns Boolean.TRUE, so every success reaches the callback as true.
 */
package com.telbevio.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports an in-app purchase of a player (money spent); the result is Boolean.TRUE.
 */
public class MoneyStatsRequest extends ApiRequest {

    private final String playerUid;
    private final double money;

    public MoneyStatsRequest(String playerUid, double money) {
        this.playerUid = playerUid;
        this.money = money;
    }

    @Override
    public String getPath() {
        return "stats/money";
    }

    @Override
    protected void writeParams(JSONObject params) throws JSONException {
        params.put("player", playerUid);
        // The amount goes in as a JSON number; JSONObject.put throws JSONException for a NaN or
        // infinite double.
        params.put("money", money);
    }

    @Override
    protected Object parse(Object data) {
        return Boolean.TRUE;
    }
}
