/*
 * Static helpers for reading the server's JSON answers. The scalar readers turn a missing key or
 * JSON null into a Java null, while the array readers turn it into an empty result. list builds a
 * DataList from a page object or a bare array, using a Reader for each item; OFFER is the shared
 * reader for offers.
 */
package com.telbevio.sdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reading helpers for the server's JSON answers: absent keys give null.
 */
final class Json {

    private Json() {
    }

    static String string(JSONObject o, String key) {
        // isNull is true for both an absent key and an explicit JSON null, so neither becomes an
        // empty string or 0.
        return o.isNull(key) ? null : o.optString(key);
    }

    static Integer integer(JSONObject o, String key) {
        return o.isNull(key) ? null : o.optInt(key);
    }

    static Double number(JSONObject o, String key) {
        return o.isNull(key) ? null : o.optDouble(key);
    }

    static Long time(JSONObject o, String key) {
        return o.isNull(key) ? null : o.optLong(key);
    }

    static String[] strings(JSONObject o, String key) {
        JSONArray array = o.optJSONArray(key);
        // A missing or non-array value gives an empty array, never null.
        String[] result = new String[array != null ? array.length() : 0];
        for (int i = 0; i < result.length; i++) {
            result[i] = array.optString(i);
        }
        return result;
    }

    static List<String> stringList(JSONObject o, String key) {
        List<String> result = new ArrayList<String>();
        for (String s : strings(o, key)) {
            result.add(s);
        }
        return result;
    }

    static List<Integer> ints(JSONObject o, String key) {
        JSONArray array = o.optJSONArray(key);
        List<Integer> result = new ArrayList<Integer>();
        for (int i = 0; array != null && i < array.length(); i++) {
            result.add(array.optInt(i));
        }
        return result;
    }

    static JSONArray array(List<Integer> values) {
        JSONArray array = new JSONArray();
        for (Integer value : values) {
            array.put(value);
        }
        return array;
    }

    /**
     * Reads one item of a list answer.
     */
    interface Reader<T> {
        T read(JSONObject o) throws JSONException;
    }

    /**
     * Reads an offer of a list answer (the offers list, the banners, the featured and popular offers).
     */
    static final Reader<Offer> OFFER = new Reader<Offer>() {
        @Override
        public Offer read(JSONObject o) {
            return Offer.fromJson(o);
        }
    };

    /**
     * Reads a page answer <code>{"items":[...],"page":n,"hasMore":b}</code>, or a bare array.
     */
    static <T> DataList<T> list(Object data, Reader<T> reader) throws JSONException {
        JSONArray items;
        DataList<T> result;
        // A bare array carries no page data; for a page object, a missing "page" reads as 0 and a
        // missing "hasMore" as false.
        if (data instanceof JSONArray) {
            items = (JSONArray) data;
            result = new DataList<T>();
        } else {
            JSONObject page = (JSONObject) data;
            items = page.optJSONArray("items");
            result = new DataList<T>(page.optInt("page"), page.optBoolean("hasMore"));
        }
        for (int i = 0; items != null && i < items.length(); i++) {
            // A non-object item makes getJSONObject throw, and the whole list fails rather than
            // skipping that item.
            result.add(reader.read(items.getJSONObject(i)));
        }
        return result;
    }
}
