package com.telbevio.sdk;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A way to sort offers: titleKey names the string resource of its title (title holds the text
 * once resolved), value is what the server sorts by, descending the chosen direction.
 */
public class SortOption implements Serializable {

    private static final long serialVersionUID = 1L;

    public int id;
    public String title;
    public String titleKey;
    public boolean descending;
    public int value;

    static SortOption fromJson(JSONObject o) {
        SortOption option = new SortOption();
        // Missing fields read as 0, an empty string or false.
        option.id = o.optInt("id");
        option.titleKey = o.optString("titleKey");
        // Until the string resource is resolved, the key itself stands as the title.
        option.title = option.titleKey;
        option.descending = o.optBoolean("descending");
        option.value = o.optInt("value");
        return option;
    }
}
