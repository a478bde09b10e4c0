/*
 * Parses a country and its cities from JSON. The cities list is created empty with the object and
 * filled only by fromJson, and getCities returns that same list.
 */
package com.telbevio.sdk;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A country the user can choose, with its cities.
 */
public class Country {

    private final int id;
    private final String name;
    private final List<City> cities = new ArrayList<City>();

    public Country(int id, String name) {
        this.id = id;
        this.name = name;
    }

    static Country fromJson(JSONObject o) {
        Country country = new Country(o.optInt("id"), o.optString("name"));
        JSONArray cities = o.optJSONArray("cities");
        // optJSONArray gives null for a missing or non-array cities key, and the null check in the
        // loop condition then leaves the list empty. Example: an array of 3 objects adds 3 City
        // entries in order.
        for (int i = 0; cities != null && i < cities.length(); i++) {
            country.cities.add(City.fromJson(cities.optJSONObject(i)));
        }
        return country;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<City> getCities() {
        return cities;
    }

    @Override
    public String toString() {
        return name;
    }
}
