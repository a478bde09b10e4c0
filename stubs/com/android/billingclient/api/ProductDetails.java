// Stand-in for the Google Play Billing client (com.android.billingclient): one product of the store's
// catalogue; a subscription carries one offer, whose token a billing flow names.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class ProductDetails {
    private final String productId;
    private final String productType;
    private final List<SubscriptionOfferDetails> offers = new ArrayList<SubscriptionOfferDetails>();

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
        if (BillingClient.ProductType.SUBS.equals(productType)) {
            // Exactly one offer, token productId + ":offer"; Play Billing may list several.
            offers.add(new SubscriptionOfferDetails(productId + ":offer"));
        }
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    /** null for one-time products, as those have no offers. */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return offers.isEmpty() ? null : offers;
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;

        SubscriptionOfferDetails(String offerToken) {
            this.offerToken = offerToken;
        }

        public String getOfferToken() {
            return offerToken;
        }
    }
}
