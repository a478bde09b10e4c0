package com.telbevio.sdk;

import org.json.JSONObject;

/**
 * A language the user can choose for the SDK's texts.
 */
public class Language {

    public final int id;
    public final String name;

    public Language(int id, String name) {
        this.id = id;
        this.name = name;
    }

    static Language fromJson(JSONObject o) {
        // Missing fields give id 0 and an empty name rather than failing.
        return new Language(o.optInt("id"), o.optString("name"));
    }

    @Override
    public String toString() {
        return name;
    }
}
