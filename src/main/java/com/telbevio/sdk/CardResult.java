/*
 * Holds one coupon read from a JSON object: fromJson is the only place the fields are set, and
 * every getter just returns what was stored. Nothing else in the class changes an instance after
 * parsing. Being Serializable, it can be written out and read back whole.
 */
package com.telbevio.sdk;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A coupon the user holds (a reward, or the code of a bought offer): texts, images, prices,
 * points, validity, and either a code with PIN and QR image or a promo URL.
 */
public class CardResult implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized copies readable while the fields stay compatible,
     * instead of relying on an id the runtime would compute from the class.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private String title;
    private String information;
    private String[] imageUrls;
    /**
     * Boxed types let a missing discount or price be held as null, unlike the int fields id and
     * points.
     */
    private Integer discountPercent;
    private Double lastPrice;
    private Double newPrice;
    private Double discountValue;
    private String currency;
    private int points;
    private Birthday validUntil;
    private boolean promo;
    private String code;
    private String pin;
    private String qrImageUrl;
    private String displayUrl;
    private String url;

    static CardResult fromJson(JSONObject o) {
        CardResult card = new CardResult();
        // optInt yields 0 when the key is absent or not a number, so a missing id or points value
        // reads as 0 rather than throwing.
        card.id = o.optInt("id");
        card.title = Json.string(o, "title");
        card.information = Json.string(o, "information");
        card.imageUrls = Json.strings(o, "imageUrls");
        card.discountPercent = Json.integer(o, "discountPercent");
        card.lastPrice = Json.number(o, "lastPrice");
        card.newPrice = Json.number(o, "newPrice");
        card.discountValue = Json.number(o, "discountValue");
        card.currency = Json.string(o, "currency");
        card.points = o.optInt("points");
        // optJSONObject returns null when validUntil is absent or is not an object, and that null
        // is what Birthday.fromJson then receives.
        card.validUntil = Birthday.fromJson(o.optJSONObject("validUntil"));
        // optBoolean yields false when the key is absent, so a coupon without the flag is not a
        // promo.
        card.promo = o.optBoolean("promo");
        card.code = Json.string(o, "code");
        card.pin = Json.string(o, "pin");
        card.qrImageUrl = Json.string(o, "qrImageUrl");
        card.displayUrl = Json.string(o, "displayUrl");
        card.url = Json.string(o, "url");
        return card;
    }

    /** The coupon's id (cupon_id of the reward screen). */
    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getInformation() {
        return information;
    }

    public String[] getImageUrls() {
        return imageUrls;
    }

    /** The first image, shown in lists; null when there is none. */
    public String getImageUrl() {
        // Example: imageUrls of ["a.png", "b.png"] gives "a.png", and an empty array gives null.
        return imageUrls.length > 0 ? imageUrls[0] : null;
    }

    public Integer getDiscountPercent() {
        return discountPercent;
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

    public int getPoints() {
        return points;
    }

    public Birthday getValidUntil() {
        return validUntil;
    }

    public boolean isPromo() {
        return promo;
    }

    public String getCode() {
        return code;
    }

    public String getPin() {
        return pin;
    }

    public String getQrImageUrl() {
        return qrImageUrl;
    }

    public String getDisplayUrl() {
        return displayUrl;
    }

    public String getUrl() {
        return url;
    }
}
