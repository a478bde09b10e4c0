/*
 * An immutable city with its id and name. toString returns the name, so a City can be shown
 * directly by adapters that print their items.
 */
package com.telbevio.sdk;

import org.json.JSONObject;

/**
 * A city of a {@link Country}.
 */
public class City {

    private final int id;
    private final String name;

    public City(int id, String name) {
        this.id = id;
        this.name = name;
    }

    static City fromJson(JSONObject o) {
        // With optInt and optString, a missing id becomes 0 and a missing name becomes an empty
        // string rather than null.
        return new City(o.optInt("id"), o.optString("name"));
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
