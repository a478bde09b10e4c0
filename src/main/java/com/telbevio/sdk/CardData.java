/*
 * Holds one flyer campaign, read from a server answer, together with the ad card sent alongside
 * it. fromAnswer passes the "flyer" object to fromJson and then reads "ad" separately, so the ad
 * is kept even when there is no flyer. A missing flyer yields a card whose cached flag is false
 * and whose fields keep their defaults.
 */
package com.telbevio.sdk;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The next campaign of a flyer card (a coupon flyer, a coupon reminder, or a push reward) and the
 * ad card the server sent with it. Not cached when the server has no campaign to show.
 */
public class CardData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Both ids stay at -1 on a card that is not cached, and also when their keys are absent,
     * because optInt is given -1 as its fallback.
     */
    private int id = -1;
    private int cuponId = -1;
    private boolean cached;
    private boolean reminder;
    private String reminderText;
    private OfferBrand brand;
    private Integer discountType;
    private Double lastPrice;
    private Double newPrice;
    private Double discountValue;
    private String currency;
    private String title;
    private String description;
    private String imageUrl;
    private String buttonText;
    private String url;
    private boolean pushReward;
    private int pushRewardPoints;
    /**
     * Starts as whatever AdData.fromJson gives for null, the same value fromAnswer stores when the
     * answer carries no "ad". A card built by fromJson alone therefore still has an ad value.
     */
    private AdData adData = AdData.fromJson(null);

    /**
     * Reads a flyer answer <code>{"flyer":{...}|null,"ad":{...}|null}</code>.
     */
    static CardData fromAnswer(JSONObject answer) {
        // optJSONObject gives null for an absent or non-object "flyer", so this branch produces an
        // uncached card.
        CardData card = fromJson(answer.optJSONObject("flyer"));
        card.adData = AdData.fromJson(answer.optJSONObject("ad"));
        return card;
    }

    /**
     * Reads a flyer; null gives a card that is not cached (nothing to show).
     */
    static CardData fromJson(JSONObject o) {
        CardData card = new CardData();
        if (o == null) {
            // This early return leaves brand null, whereas every cached card gets a brand on the
            // line below.
            return card;
        }
        // Set only when a flyer object exists; isCached is how callers tell that the server had
        // something to show.
        card.cached = true;
        card.id = o.optInt("id", -1);
        card.cuponId = o.optInt("cuponId", -1);
        card.reminder = o.optBoolean("reminder");
        card.reminderText = Json.string(o, "reminderText");
        JSONObject brand = o.optJSONObject("brand");
        // A flyer without a "brand" object gets OfferBrand(0, "") instead of null.
        card.brand = brand != null ? OfferBrand.fromJson(brand) : new OfferBrand(0, "");
        card.discountType = Json.integer(o, "discountType");
        card.lastPrice = Json.number(o, "lastPrice");
        card.newPrice = Json.number(o, "newPrice");
        card.discountValue = Json.number(o, "discountValue");
        card.currency = Json.string(o, "currency");
        card.title = Json.string(o, "title");
        card.description = Json.string(o, "description");
        card.imageUrl = Json.string(o, "imageUrl");
        card.buttonText = Json.string(o, "buttonText");
        card.url = Json.string(o, "url");
        // Absent keys give false and 0 here, the defaults of optBoolean and optInt.
        card.pushReward = o.optBoolean("pushReward");
        card.pushRewardPoints = o.optInt("pushRewardPoints");
        return card;
    }

    public int getId() {
        return id;
    }

    public int getCuponId() {
        return cuponId;
    }

    public boolean isCached() {
        return cached;
    }

    public boolean isReminder() {
        return reminder;
    }

    public String getReminderText() {
        return reminderText;
    }

    public OfferBrand getBrand() {
        return brand;
    }

    public Integer getDiscountType() {
        return discountType;
    }

    public Double getLastPrice() {
        return lastPrice;
    }

    public Double getNewPrice() {
        return newPrice;
    }

    public Double getDiscountValue() {
        return discountValue;
    }

    public String getCurrency() {
        return currency;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getUrl() {
        return url;
    }

    public boolean isPushReward() {
        return pushReward;
    }

    public int getPushRewardPoints() {
        return pushRewardPoints;
    }

    /** The ad card sent with this campaign. */
    public AdData getAdData() {
        return adData;
    }
}
