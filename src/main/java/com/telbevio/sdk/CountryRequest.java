package com.telbevio.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The countries (with their cities) of the user's site; the result is a {@link DataList} of {@link Country}.
 */
public class CountryRequest extends ApiRequest {

    @Override
    public String getPath() {
        return "countries";
    }

    @Override
    protected Object parse(Object data) throws JSONException {
        // Each object of the answer becomes a Country, cities included, through Country.fromJson.
        return Json.list(data, new Json.Reader<Country>() {
            @Override
            public Country read(JSONObject o) {
                return Country.fromJson(o);
            }
        });
    }
}
