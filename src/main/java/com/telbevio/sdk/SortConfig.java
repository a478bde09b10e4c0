/*
 * Builds the offer filter's sort choices from the server's JSON object, turning each element of
 * its options array into a SortOption.
 */
package com.telbevio.sdk;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The sort options the offer filter offers.
 */
public class SortConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    public List<SortOption> options = new ArrayList<SortOption>();

    static SortConfig fromJson(JSONObject o) {
        SortConfig config = new SortConfig();
        // A null object or a missing options array leaves the list empty but never null.
        JSONArray options = o != null ? o.optJSONArray("options") : null;
        for (int i = 0; options != null && i < options.length(); i++) {
            // Options keep the order they have in the array.
            config.options.add(SortOption.fromJson(options.optJSONObject(i)));
        }
        return config;
    }
}
