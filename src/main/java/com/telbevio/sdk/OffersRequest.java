/*
 * Builds the request for one page of the offers list: setters store optional filter and sort
 * values, and writeParams adds each to the JSON body after the page fields. Lists left null and
 * ids left at -1 are omitted, so the server gets only the criteria that were set; the answer is
 * parsed into a list of offers.
 */
package com.telbevio.sdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * One page of the offers list, filtered and sorted as the offer filter says; the result is a
 * {@link DataList} of {@link Offer}.
 */
public class OffersRequest extends PageRequest {

    private List<SortOption> sortOptions;
    private List<Integer> categoryIds;
    private List<Integer> typeIds;
    /**
     * -1 means unset for these three ids, and writeParams skips a field whose id is still -1.
     */
    private int gameId = -1;
    private int categoryId = -1;
    private int sortId = -1;

    public OffersRequest(int count, Integer page) {
        super(count, page);
    }

    /** The directions of all sort options. */
    public void setSortOptions(List<SortOption> sortOptions) {
        this.sortOptions = sortOptions;
    }

    public void setCategoryIds(List<Integer> categoryIds) {
        this.categoryIds = categoryIds;
    }

    public void setTypeIds(List<Integer> typeIds) {
        this.typeIds = typeIds;
    }

    /** The chosen location: a game and a category. */
    public void setGameAndCategory(int gameId, int categoryId) {
        this.gameId = gameId;
        this.categoryId = categoryId;
    }

    /** The sort option to sort by. */
    public void setSortId(int sortId) {
        this.sortId = sortId;
    }

    @Override
    public String getPath() {
        return "offers";
    }

    @Override
    protected void writeParams(JSONObject params) throws JSONException {
        // The parent writes count and page first, so every page request carries them whatever
        // filters follow.
        super.writeParams(params);
        if (sortOptions != null) {
            JSONArray sort = new JSONArray();
            for (SortOption option : sortOptions) {
                // Each option becomes an object with id, value and descending, in list order, so
                // the order of options is kept in the array.
                sort.put(new JSONObject().put("id", option.id).put("value", option.value)
                        .put("descending", option.descending));
            }
            params.put("sort", sort);
        }
        if (categoryIds != null) {
            // Only null is skipped; an empty list is still sent, as an empty array.
            params.put("categories", Json.array(categoryIds));
        }
        if (typeIds != null) {
            params.put("types", Json.array(typeIds));
        }
        // categoryId alone decides whether the location is sent, and gameId goes with it; for
        // example setGameAndCategory(5, -1) sends neither, while setGameAndCategory(-1, 3) sends
        // both.
        if (categoryId != -1) {
            params.put("gameId", gameId);
            params.put("categoryId", categoryId);
        }
        if (sortId != -1) {
            params.put("sortId", sortId);
        }
    }

    @Override
    protected Object parse(Object data) throws JSONException {
        return Json.list(data, Json.OFFER);
    }
}
