// Stand-in for the Google Play Billing client (com.android.billingclient): one purchase the stand-in's
// store holds. Only a purchase a test approved (BillingClient.approveNextPurchaseForTest) ever exists.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class Purchase {
    private final String productId;
    private final String productType;
    private final String purchaseToken;
    private final long purchaseTime;
    private final String packageName;
    private volatile boolean acknowledged;

    Purchase(String productId, String productType, String purchaseToken, long purchaseTime, String packageName) {
        this.productId = productId;
        this.productType = productType;
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
        this.packageName = packageName;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    /**
     * This stub always reports PURCHASED; the Play library also reports pending and unspecified
     * purchases.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * This stub always reports 1; the Play library reports the bought quantity, which can exceed
     * 1.
     */
    public int getQuantity() {
        return 1;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    void acknowledge() {
        acknowledged = true;
    }

    String getProductType() {
        return productType;
    }

    public static final class PurchaseState {
        public static final int PURCHASED = 1;

        private PurchaseState() {
        }
    }
}
