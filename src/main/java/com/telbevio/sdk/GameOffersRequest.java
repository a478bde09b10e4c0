package com.telbevio.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of the games wall; the result is a {@link DataList} of {@link Game}.
 */
public class GameOffersRequest extends PageRequest {

    public GameOffersRequest(int count, Integer page) {
        super(count, page);
    }

    @Override
    public String getPath() {
        return "games";
    }

    @Override
    protected Object parse(Object data) throws JSONException {
        // Takes a page object or a bare array; each item must be a JSON object.
        return Json.list(data, new Json.Reader<Game>() {
            @Override
            public Game read(JSONObject o) {
                return Game.fromJson(o);
            }
        });
    }
}
