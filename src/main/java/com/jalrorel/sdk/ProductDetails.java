/*
 * Holds one product's listing as plain strings: sku, display price, name, description, and the
 * price again split into amount and currency code. An instance can be built empty, from all six
 * values, or as a copy of another instance. arrayCopy builds on the copy constructor to duplicate
 * a whole array, so the result holds new ProductDetails objects rather than the source's ones.
 */
package com.jalrorel.sdk;

public class ProductDetails {
	public String sku;
	public String price;
	public String name;
	public String description;

	public String priceAmount;
	public String priceCurrencyCode;

        public ProductDetails() {
		sku = null;
		price = null;
		name = null;
		description = null;

		priceAmount = null;
		priceCurrencyCode = null;
	}
	
	/**
	 * Every field is nulled first, so a null source gives an all-null instance instead of
	 * throwing.
	 */
	public ProductDetails(ProductDetails other) {
		sku = null;
		price = null;
		name = null;
		description = null;

		priceAmount = null;
		priceCurrencyCode = null;

	        if (other == null) {return;}
		sku = other.sku;
		price = other.price;
		name = other.name;
		description = other.description;

                priceAmount = other.priceAmount;
		priceCurrencyCode = other.priceCurrencyCode;
	}

        public ProductDetails(String sku,
                              String price,
                              String name,
                              String description,
                              String priceAmount,
                              String priceCurrencyCode
                             ) {
		this.sku = sku;
		this.price = price;
		this.name = name;
		this.description = description;

                this.priceAmount = priceAmount;
		this.priceCurrencyCode = priceCurrencyCode;
	}

	@Override
	public String toString() {
		StringBuilder sbuf = new StringBuilder();
		// Joins the six fields with ',' between them and ends with '}'; a null field appears as
		// the text null.
		return sbuf.append(sku)
			   .append("','")
                           .append(price)
			   .append("','")
                           .append(name)
			   .append("','")
                           .append(description)
			   .append("','")
			   .append(priceAmount)
			   .append("','")
			   .append(priceCurrencyCode)
                           .append("'}")
                           .toString();
	}
	
	/**
	 * A null array gives null; otherwise slots are copied one by one and null slots stay null, so
	 * {a, null} becomes {copy of a, null}.
	 */
	static public final ProductDetails[] arrayCopy(final ProductDetails[] pd) {
		if (pd == null) {return null;}
		final int length = pd.length;
		final ProductDetails[] result = new ProductDetails[length];
		for (int i = 0; i < length; ++i) {
			result[i] = pd[i] == null ? null : new ProductDetails(pd[i]);
		}
		return result;
	}

}
