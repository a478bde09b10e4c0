package com.telbevio.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The languages the SDK's texts come in; the result is a {@link DataList} of {@link Language}.
 */
public class LanguageRequest extends ApiRequest {

    @Override
    public String getPath() {
        return "languages";
    }

    @Override
    protected Object parse(Object data) throws JSONException {
        // Takes a page object or a bare array; each language item must be a JSON object.
        return Json.list(data, new Json.Reader<Language>() {
            @Override
            public Language read(JSONObject o) {
                return Language.fromJson(o);
            }
        });
    }
}
