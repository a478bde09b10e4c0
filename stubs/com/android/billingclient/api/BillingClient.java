// Stand-in for the Google Play Billing client (com.android.billingclient), which Maven Central does not
// serve. Google Play can't be reached, so no one can pay: the catalogue answers every product the app
// asks about, but a billing flow ends as cancelled and the list of purchases stays empty. Only a
// test's own call (approveNextPurchaseForTest) lets the next flow end as paid; the purchase is then
// held here until it is consumed, and the purchase check stand-in confirms only a purchase held so.
// Results come back on the main thread, as the app expects.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class BillingClient {
    /** Purchases the store holds for this user; empty unless a test approved one. */
    private static final List<Purchase> owned = new ArrayList<Purchase>();
    private static volatile boolean approveNext = false;
    /** The product of the last billing flow launched; read only by tests. */
    private static volatile String lastFlowProduct = null;

    private static final int NOT_CONNECTED = 3;
    private static final int NOT_OWNED = 4;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean ready = false;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Test hook: the next billing flow ends as paid. Nothing in the program calls it. */
    public static void approveNextPurchaseForTest() {
        approveNext = true;
    }

    /** Test hook: the product of the last billing flow launched, or null. */
    public static String lastBillingFlowProduct() {
        return lastFlowProduct;
    }

    /**
     * For the purchase check stand-in (standin.PurchaseCheckServer): whether the store holds this
     * purchase as paid and not yet consumed, for this package, product and purchase time.
     */
    public static boolean holdsPaid(String packageName, String productId, String token, long purchaseTime) {
        synchronized (owned) {
            Purchase p = findByToken(token);
            return p != null && p.getPackageName().equals(packageName) && p.getProducts().contains(productId)
                    && p.getPurchaseTime() == purchaseTime;
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * Always succeeds, and onBillingServiceDisconnected is never called; Play Billing can fail
     * setup or disconnect later.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        ready = true;
        main.post(new Runnable() {
            public void run() {
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener l) {
        final List<ProductDetails> found = new ArrayList<ProductDetails>();
        if (ready) {
            for (QueryProductDetailsParams.Product p : params.productList) {
                found.add(new ProductDetails(p.productId, p.productType));
            }
        }
        final BillingResult result = result(ready ? BillingResponseCode.OK : NOT_CONNECTED);
        main.post(new Runnable() {
            public void run() {
                l.onProductDetailsResponse(result, found);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready || params.productDetailsParamsList.isEmpty()) {
            return result(NOT_CONNECTED);
        }
        final ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
        lastFlowProduct = details.getProductId();
        final List<Purchase> bought = new ArrayList<Purchase>();
        final int code;
        synchronized (owned) {
            if (find(details.getProductId()) != null) {
                code = BillingResponseCode.ITEM_ALREADY_OWNED;
            } else if (approveNext) {
                approveNext = false;
                Purchase p = new Purchase(details.getProductId(), details.getProductType(),
                        UUID.randomUUID().toString(), System.currentTimeMillis(), context.getPackageName());
                owned.add(p);
                bought.add(p);
                code = BillingResponseCode.OK;
            } else {
                code = BillingResponseCode.USER_CANCELED;
            }
        }
        main.post(new Runnable() {
            public void run() {
                listener.onPurchasesUpdated(result(code), bought.isEmpty() ? null : bought);
            }
        });
        return result(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener l) {
        final int code;
        synchronized (owned) {
            Purchase p = findByToken(params.purchaseToken);
            if (p != null) {
                p.acknowledge();
            }
            code = p != null ? BillingResponseCode.OK : NOT_OWNED;
        }
        main.post(new Runnable() {
            public void run() {
                l.onAcknowledgePurchaseResponse(result(code));
            }
        });
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener l) {
        final int code;
        synchronized (owned) {
            Purchase p = findByToken(params.purchaseToken);
            code = p != null && owned.remove(p) ? BillingResponseCode.OK : NOT_OWNED;
        }
        main.post(new Runnable() {
            public void run() {
                l.onConsumeResponse(result(code), params.purchaseToken);
            }
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener l) {
        final List<Purchase> list = new ArrayList<Purchase>();
        synchronized (owned) {
            for (Purchase p : owned) {
                if (p.getProductType().equals(params.productType)) {
                    list.add(p);
                }
            }
        }
        final BillingResult r = result(ready ? BillingResponseCode.OK : NOT_CONNECTED);
        main.post(new Runnable() {
            public void run() {
                l.onQueryPurchasesResponse(r, list);
            }
        });
    }

    private static Purchase find(String productId) {
        for (Purchase p : owned) {
            if (p.getProducts().contains(productId)) {
                return p;
            }
        }
        return null;
    }

    private static Purchase findByToken(String token) {
        for (Purchase p : owned) {
            if (p.getPurchaseToken().equals(token)) {
                return p;
            }
        }
        return null;
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, code == BillingResponseCode.OK ? "" : "code " + code);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** Pending purchases need no set-up here: nothing is ever pending. */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Never throws here; Play Billing's build throws unless a listener was set and
         * enablePendingPurchases called.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        /**
         * 2 here but 7 in Play Billing; OK and USER_CANCELED match its values.
         */
        public static final int ITEM_ALREADY_OWNED = 2;

        private BillingResponseCode() {
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }
}
