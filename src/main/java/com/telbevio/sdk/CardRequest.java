package com.telbevio.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Without a coupon id: the next campaign of a flyer card; the result is a {@link CardData}
 * (not cached when there is none), which also carries the ad card sent with it
 * ({@link #getAdData()}). With a coupon id: that coupon of the user, with images of the given
 * size and the coupon image's size; the result is a {@link CardResult}.
 */
public class CardRequest extends ApiRequest {

    /**
     * -1 means no coupon id. The request then asks for the flyer campaign, and parse builds a
     * CardData.
     */
    private final int cuponId;
    private ImageSize cuponImageSize;

    public CardRequest() {
        this(-1);
    }

    public CardRequest(int cuponId) {
        this.cuponId = cuponId;
    }

    /** Size of the coupon's own image (the full-screen size is {@link #setImageSize}). */
    public void setInput(ImageSize cuponImageSize) {
        this.cuponImageSize = cuponImageSize;
    }

    /** Same as {@link #setCallback}. */
    public void setListener(ApiCallback listener) {
        setCallback(listener);
    }

    @Override
    public String getPath() {
        return "card";
    }

    @Override
    protected void writeParams(JSONObject params) throws JSONException {
        // An id of -1 is left out of the params, which makes this the flyer request.
        if (cuponId != -1) {
            params.put("cuponId", cuponId);
        }
        // Width and height are sent together or not at all. Without setInput the server gets no
        // coupon image size.
        if (cuponImageSize != null) {
            params.put("cuponImageWidth", cuponImageSize.getWidth());
            params.put("cuponImageHeight", cuponImageSize.getHeight());
        }
    }

    @Override
    protected Object parse(Object data) throws JSONException {
        JSONObject answer = (JSONObject) data;
        // The type of the result follows cuponId. Only requests built with an id give a
        // CardResult.
        return cuponId != -1 ? CardResult.fromJson(answer) : CardData.fromAnswer(answer);
    }

    /** The flyer campaign of a flyer answer, or null. */
    public CardData getCardData() {
        Object result = getResult();
        // A coupon request (CardResult), or a request with no result yet, gives null.
        return result instanceof CardData ? (CardData) result : null;
    }

    /** The ad card of a flyer answer, or null. */
    public AdData getAdData() {
        CardData card = getCardData();
        return card != null ? card.getAdData() : null;
    }
}
