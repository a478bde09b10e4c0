/*
 * Holds one offer. fromJson is the only code that fills the private fields, since there are no
 * setters, and the getters return the fields as stored. Ints read with optInt fall back to 0 when
 * the key is missing, except stock, which falls back to -1. Strings, lists and boxed numbers come
 * from the Json helpers.
 */
package com.telbevio.sdk;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.List;

/**
 * An offer that can be bought for points: its texts, images, prices, stock, links and validity.
 */
public class Offer implements Serializable {

    /**
     * A fixed serial version keeps serialized offers readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private String title;
    private String description;
    private String[] imageUrls;
    private List<String> conditions;
    private List<String> features;
    private Integer discount;
    private Double price;
    private Double oldPrice;
    private Double newPrice;
    private int points;
    private int alreadyBought;
    private int stock;
    private String url;
    private String altUrl;
    private String urlTemplate;
    private String altUrlTemplate;
    private Birthday validUntil;

    static Offer fromJson(JSONObject o) {
        Offer offer = new Offer();
        offer.id = o.optInt("id");
        offer.title = Json.string(o, "title");
        offer.description = Json.string(o, "description");
        offer.imageUrls = Json.strings(o, "imageUrls");
        offer.conditions = Json.stringList(o, "conditions");
        offer.features = Json.stringList(o, "features");
        offer.discount = Json.integer(o, "discount");
        offer.price = Json.number(o, "price");
        offer.oldPrice = Json.number(o, "oldPrice");
        offer.newPrice = Json.number(o, "newPrice");
        offer.points = o.optInt("points");
        offer.alreadyBought = o.optInt("alreadyBought");
        // A missing "stock" key gives -1, the below-zero value for an uncounted stock, which is
        // distinct from a present 0.
        offer.stock = o.optInt("stock", -1);
        offer.url = Json.string(o, "url");
        offer.altUrl = Json.string(o, "altUrl");
        offer.urlTemplate = Json.string(o, "urlTemplate");
        offer.altUrlTemplate = Json.string(o, "altUrlTemplate");
        // optJSONObject returns null for a missing or non-object "validUntil", and
        // Birthday.fromJson then receives null.
        offer.validUntil = Birthday.fromJson(o.optJSONObject("validUntil"));
        return offer;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String[] getImageUrls() {
        return imageUrls;
    }

    /** The first image, shown in lists; null when there is none. */
    public String getImageUrl() {
        // Reads imageUrls directly, so the array must be set; an empty array gives null.
        return imageUrls.length > 0 ? imageUrls[0] : null;
    }

    /**
     * Returns the stored list typed as Iterable, so callers are offered only iteration.
     */
    public Iterable<String> getConditions() {
        return conditions;
    }

    public Iterable<String> getFeatures() {
        return features;
    }

    public Integer getDiscount() {
        return discount;
    }

    public Double getPrice() {
        return price;
    }

    public Double getOldPrice() {
        return oldPrice;
    }

    public Double getNewPrice() {
        return newPrice;
    }

    public int getPoints() {
        return points;
    }

    public int getAlreadyBought() {
        return alreadyBought;
    }

    /** Items left; below 0 when the stock is not counted. */
    public int getStock() {
        return stock;
    }

    public String getUrl() {
        return url;
    }

    public String getAltUrl() {
        return altUrl;
    }

    public String getUrlTemplate() {
        return urlTemplate;
    }

    public String getAltUrlTemplate() {
        return altUrlTemplate;
    }

    /** The date the offer is valid until. */
    public Birthday getBirthday() {
        return validUntil;
    }
}
