package com.telbevio.sdk;

import org.json.JSONObject;

/**
 * A location of offers in the filter (single choice): a game, and the category its offers are in.
 */
public class OfferInfo extends OfferItem {

    private static final long serialVersionUID = 1L;

    /**
     * Equality and order use only the id (OfferItem), so categoryId and gameId never affect
     * matching.
     */
    public int categoryId;
    private final int gameId;

    public OfferInfo(int id, String name, int categoryId, int gameId) {
        super(id, name);
        this.categoryId = categoryId;
        this.gameId = gameId;
    }

    static OfferInfo fromJson(JSONObject o) {
        // Missing numbers read as 0, and a missing name as an empty string.
        return new OfferInfo(o.optInt("id"), o.optString("name"), o.optInt("categoryId"), o.optInt("gameId"));
    }

    public int getGameId() {
        return gameId;
    }
}
