package com.telbevio.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The offer filter catalogue; the result is a {@link FilterState} with nothing chosen yet.
 */
class FilterRequest extends ApiRequest {

    @Override
    public String getPath() {
        return "filter";
    }

    @Override
    protected Object parse(Object data) throws JSONException {
        // The answer must be a JSON object; any other shape fails the cast.
        return FilterState.fromJson((JSONObject) data);
    }
}
