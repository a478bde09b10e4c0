/*
 * Holds the offer filter as two halves. The server's catalogue is read once by fromJson into the
 * final lists and the sort config. The user's choices are the selection object plus the chosen
 * category, type and brand lists, which callers swap through the setters. Every part starts as an
 * empty list or a fresh object, so none of the getters returns null unless a setter was given
 * null.
 */
package com.telbevio.sdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The offer filter: the catalogue the server offers (categories, locations, types, brands, sort
 * options) and what the user chose of it. The chosen categories and types are what the offers
 * list filters by.
 */
public class FilterState implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Filled only by fromJson; later code reads them through the getters, which hand out the live
     * lists.
     */
    private final List<OfferCategory> categoryList = new ArrayList<OfferCategory>();
    private final List<OfferInfo> locationList = new ArrayList<OfferInfo>();
    private final List<OfferType> typeList = new ArrayList<OfferType>();
    private final List<OfferBrand> brandList = new ArrayList<OfferBrand>();
    private SortConfig sortConfig = new SortConfig();

    private final FilterSelection selection = new FilterSelection();
    /**
     * Start empty; the setters replace the whole list rather than adding to it.
     */
    private List<OfferCategory> categories = new ArrayList<OfferCategory>();
    private List<OfferType> types = new ArrayList<OfferType>();
    private List<OfferBrand> brands = new ArrayList<OfferBrand>();

    /**
     * A missing or non-array key leaves that catalogue list empty. A non-object element makes
     * getJSONObject throw JSONException, which aborts the whole parse.
     */
    static FilterState fromJson(JSONObject o) throws JSONException {
        FilterState filter = new FilterState();
        JSONArray array = o.optJSONArray("categories");
        for (int i = 0; array != null && i < array.length(); i++) {
            filter.categoryList.add(OfferCategory.fromJson(array.getJSONObject(i)));
        }
        array = o.optJSONArray("locations");
        for (int i = 0; array != null && i < array.length(); i++) {
            filter.locationList.add(OfferInfo.fromJson(array.getJSONObject(i)));
        }
        array = o.optJSONArray("types");
        for (int i = 0; array != null && i < array.length(); i++) {
            filter.typeList.add(OfferType.fromJson(array.getJSONObject(i)));
        }
        array = o.optJSONArray("brands");
        for (int i = 0; array != null && i < array.length(); i++) {
            filter.brandList.add(OfferBrand.fromJson(array.getJSONObject(i)));
        }
        filter.sortConfig = SortConfig.fromJson(o.optJSONObject("sort"));
        // The selection shares the very same options list object as the sort config, so a
        // direction changed through one is seen through the other.
        filter.selection.sortOptions = filter.sortConfig.options;
        return filter;
    }

    /** The single choices: sort option and location. */
    public FilterSelection getFilterState() {
        // The live object, not a copy: changes made by the caller stay in this filter.
        return selection;
    }

    /** The chosen categories (at most one). */
    public List<OfferCategory> getCategories() {
        return categories;
    }

    /**
     * Stores the given list itself; later edits to it by the caller show up here.
     */
    public void setCategories(List<OfferCategory> categories) {
        this.categories = categories;
    }

    /** The chosen types. */
    public List<OfferType> getTypes() {
        return types;
    }

    public void setTypes(List<OfferType> types) {
        this.types = types;
    }

    /** The chosen brands. */
    public List<OfferBrand> getBrands() {
        return brands;
    }

    public void setBrands(List<OfferBrand> brands) {
        this.brands = brands;
    }

    /** All categories, ordered by id. */
    public List<OfferCategory> getCategoryList() {
        return categoryList;
    }

    /** All locations, ordered by id. */
    public List<OfferInfo> getLocationList() {
        return locationList;
    }

    public List<OfferType> getTypeList() {
        return typeList;
    }

    public List<OfferBrand> getBrandList() {
        return brandList;
    }

    public SortConfig getSortConfig() {
        return sortConfig;
    }
}
