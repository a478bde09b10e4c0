package com.telbevio.sdk;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * An entry of the offer filter catalogue: id and name. Entries of one kind are equal when their
 * ids are, and are ordered by id (the order the server lists them in).
 */
public class OfferItem implements Serializable, Comparable<OfferItem> {

    private static final long serialVersionUID = 1L;

    /**
     * The id must stay non-null, because compareTo, equals and hashCode all call it.
     */
    public Integer id;
    public String name;

    public OfferItem(int id, String name) {
        this.id = id;
        this.name = name;
    }

    OfferItem(JSONObject o) {
        this(o.optInt("id"), o.optString("name"));
    }

    @Override
    public int compareTo(OfferItem other) {
        return id.compareTo(other.id);
    }

    @Override
    public boolean equals(Object o) {
        // Classes are compared, so a brand and a category with the same id are not equal.
        return o != null && o.getClass() == getClass() && id.equals(((OfferItem) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        // List adapters that show items by toString display the name.
        return name;
    }
}
