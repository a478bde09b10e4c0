package com.telbevio.sdk;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Feature switches from the server's config: the games wall, and the modules of the app
 * (e.g. "social" for Facebook/Google registration).
 */
public final class SdkConfig {

    /**
     * Created eagerly with the class, so getInstance never returns null.
     */
    private static final SdkConfig instance = new SdkConfig();

    public boolean gamesEnabled;

    /**
     * Never null: it is empty until a config has been read.
     */
    public String[] modules = new String[0];

    private SdkConfig() {
    }

    public static SdkConfig getInstance() {
        return instance;
    }

    void read(JSONObject config) {
        // A missing key reads as false.
        gamesEnabled = config.optBoolean("gamesEnabled");
        JSONArray list = config.optJSONArray("modules");
        // A missing or non-array "modules" gives an empty array, not null.
        String[] names = new String[list != null ? list.length() : 0];
        for (int i = 0; i < names.length; i++) {
            names[i] = list.optString(i);
        }
        // The array is filled before it is swapped in, so readers see the old list or the whole
        // new one.
        modules = names;
    }
}
