package com.telbevio.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Statistics of an ad card that was shown or failed: its id, type, title, how many seconds it was
 * visible and its name; the result is Boolean.TRUE.
 */
public class CardStats extends ApiRequest {

    private final long cardId;
    private final int cardType;
    private String info;
    /**
     * Stays 0 if setDuration is never called. Unlike info and name, it is always sent.
     */
    private long duration;
    private String cardName;

    public CardStats(long cardId, int cardType) {
        this.cardId = cardId;
        this.cardType = cardType;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    /** Seconds the card was visible. */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setCard(AdCard card) {
        // Only the card's name is kept, not the card itself.
        this.cardName = card.getCardName();
    }

    @Override
    public String getPath() {
        return "stats/card";
    }

    @Override
    protected void writeParams(JSONObject params) throws JSONException {
        params.put("cardId", cardId);
        params.put("type", cardType);
        // putOpt leaves out info while it is null. cardId, type and duration are always sent.
        params.putOpt("info", info);
        params.put("duration", duration);
        params.putOpt("name", cardName);
    }

    @Override
    protected Object parse(Object data) {
        return Boolean.TRUE;
    }
}
