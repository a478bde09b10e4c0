/*
 * Requests one game by id at the path "game" and parses the answer object into a Game.
 */
package com.telbevio.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One game's page; the result is a {@link Game}.
 */
public class GameRequest extends ApiRequest {

    private final int gameId;

    public GameRequest(int gameId) {
        this.gameId = gameId;
    }

    @Override
    public String getPath() {
        return "game";
    }

    @Override
    protected void writeParams(JSONObject params) throws JSONException {
        // The only parameter this request adds is the game id, sent under the key "id".
        params.put("id", gameId);
    }

    @Override
    protected Object parse(Object data) {
        return Game.fromJson((JSONObject) data);
    }
}
