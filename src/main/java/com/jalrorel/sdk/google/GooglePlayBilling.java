/*
 * Wraps the Google Play Billing client in a single shared object that connects to the store, loads
 * product details, starts purchase flows and reports results to a StateListener. init saves the
 * settings and builds the client on the UI thread. A successful connection queries product
 * details, and once details for every requested product kind have arrived, owned purchases are
 * fetched again and reported as restored. processPurchaseList reports and acknowledges
 * subscriptions at once, while other products are checked by a remote request on a background task
 * and then acknowledged or consumed. Product types come from a static table keyed by product id,
 * and verification results for type-0 products are cached in shared preferences.
 */
package com.jalrorel.sdk.google;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;
import com.jalrorel.sdk.GooglePlayPurchaser;
import com.jalrorel.sdk.android.AppCtrl;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One instance serves as purchase, connection and product-details listener, so every callback from
 * the client it builds arrives here.
 */
public final class GooglePlayBilling implements PurchasesUpdatedListener, BillingClientStateListener, ProductDetailsResponseListener {
    /**
     * Turned into a string with the platform default charset and appended to the source of the
     * expected reply hash in verifyPurchaseOnline.
     */
    private static final byte[] TRUE = {116, 114, 117, 101};

    /**
     * Name of the private shared-preferences file that uzeProverili reads and proverili writes.
     */
    private static final String Type0save = new String(new byte[] { 95, 66, 117, 77, 97, 114, 107, 101, 116, 95 });
    private static final boolean VERIFY_PURCHASE_ONLINE = true;
    /**
     * Goes into both hashes in verifyPurchaseOnline and replaces the [sid] token in the request
     * URL.
     */
    private static final int VERIFY_PURCHASE_ONLINE_STORE_ID = 2;
    /**
     * Endpoint used by verifyPurchaseOnline when the URL given to init is null or empty.
     */
    private static final byte[] VERIFY_PURCHASE_ONLINE_URL_DEFAULT = new byte[] {
            104, 116, 116, 112, 58, 47, 47, 121, 99, 46, 104, 101, 114, 111, 99, 114, 97, 102, 116, 46, 99, 111, 109, 47, 117, 115, 101, 114, 115, 47, 97, 112, 105
    };
    /**
     * Query template appended to the endpoint; verifyPurchaseOnline then swaps the bracketed
     * tokens [d], [s], [t], [gid], [sid] and [tag] in the built URL for request values.
     */
    private static final byte[] VERIFY_PURCHASE_ONLINE_URL_PARAMS = new byte[] {
            118, 61, 50, 38, 97, 99, 116, 105, 111, 110, 61, 115, 116, 111, 114, 101, 95, 118, 101, 114, 105, 102, 121, 38, 100, 97, 116, 97, 61, 91, 100, 93, 38, 115, 105, 103, 110, 61, 91, 115, 93, 38, 116, 105, 109, 101, 61, 91, 116, 93, 38, 103, 97, 109, 101, 95, 105, 100, 61, 91, 103, 105, 100, 93, 38, 115, 116, 111, 114, 101, 95, 105, 100, 61, 91, 115, 105, 100, 93, 38, 116, 97, 103, 61, 91, 116, 97, 103, 93
    };
    // DEBUG
    private static final boolean DEBUG = false;

    private static final String TAG = "GooglePlayBilling";
    /**
     * The first reconnect waits 1 s. Doubling gives 1, 2, 4 … 512 s, and the next step, 1024 s, is
     * capped to the 900 s below.
     */
    private static final long RECONNECT_TIMER_START_MILLISECONDS = 1L * 1000L;
    private static final long RECONNECT_TIMER_MAX_TIME_MILLISECONDS = 1000L * 60L * 15L; // 15 minutes
    /**
     * Bound to the main looper, so delayed reconnect attempts run on the UI thread, where init
     * built the client.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    // STATUSES
    public static final int ABILLING_PURCHASE_STATE_PURSCHASING = 0;
    /**
     * PURCHASED and RESTORED pick which listener callback processPurchaseList and VerifyPurchase
     * use; FAILED and CANCELED are passed to onError.
     */
    public static final int ABILLING_PURCHASE_STATE_PURCHASED = 1;
    public static final int ABILLING_PURCHASE_STATE_FAILED = 2;
    public static final int ABILLING_PURCHASE_STATE_RESTORED = 3;
    public static final int ABILLING_PURCHASE_STATE_REFUNDED = 4;
    public static final int ABILLING_PURCHASE_STATE_FAILED_VERIFY = 5;
    public static final int ABILLING_PURCHASE_STATE_CANCELED = 6;

    /**
     * Static cache of product details keyed by product id. onGotSkuDetails fills it and
     * addPurchase reads it, so a product can be bought only after its details have loaded.
     */
    public static Map<String, ProductDetails> mDetails = new HashMap<String, ProductDetails>();
    /**
     * Maps product id to type: 2 is queried and handled as a subscription, 0 enables the
     * verification cache and ITEM_ALREADY_OWNED restores, and 1 or a missing id leads to
     * consumption after verification. init replaces it.
     */
    private static Hashtable<String, Integer> htProductType;
    /** The Google Play Billing Library handler */
    private BillingClient mBillingClient;

    private Hashtable<String, Integer> purchaseResultQueue;
    /**
     * Current reconnect delay. It doubles after each scheduled retry and returns to the start
     * value after a successful setup.
     */
    private long reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
    /**
     * Set only by a successful setup and cleared on disconnect. querySkuDetailsAsync and
     * addPurchase check it before touching the client.
     */
    private boolean billingSetupComplete = false;
    private static volatile GooglePlayBilling sInstance;
    private Activity activity = null;
    /**
     * Set by restorePurchases and cleared by any product-details response, so restore calls made
     * in between return without querying.
     */
    private static volatile boolean inRestore = false;
    private StateListener stateListener = null;
    /**
     * Purchases whose consume call is still pending, so a second refresh can't start another
     * consume for the same purchase.
     */
    private final Set<Purchase> purchaseConsumptionInProcess = new HashSet<>();
    /**
     * Product id of the latest addPurchase; callbacks that arrive without a purchase list report
     * errors against it.
     */
    public String lastProductSKU = "";
    String mSignatureBase64 = null;
    private String gameId = null;
    private String vrfyUrl = null;
    /**
     * Product kinds requested in the current details round: 0 none, 1 in-app only, 2 subscriptions
     * only, 3 both.
     */
    private int productsTypes = 0;
    /**
     * skuDetEnable and subsDetEnable record whether this round's responses held an in-app or a
     * subscription product; onGotSkuDetails compares them with productsTypes.
     */
    private boolean skuDetEnable = false;
    private boolean subsDetEnable = false;

    /**
     * Created lazily; synchronized so racing first calls share one object. init registers
     * sInstance rather than this as the listener, so init should be called on the object returned
     * here.
     */
    public static synchronized GooglePlayBilling getInstance() {
        if (sInstance == null) {
            sInstance = new GooglePlayBilling();
        }
        return sInstance;
    }

    /**
     * onInited is invoked here only after a successful setup, with true. onPurchase and onRestore
     * get an amount of 1 for subscriptions and the purchase quantity for verified products.
     */
    public static interface StateListener {
        public void onInited(boolean success);

        public void onPurchase(String itemId, int amount);

        public void onRestore(String itemId, int amount);

        public void onError(String itemId, int state);

        public void onRefund(String itemId);
    }

    /**
     * Throws before changing any state when listener is null. Setup finishes later in
     * onBillingSetupFinished. The stored activity isn't used by the purchase flow, which launches
     * on AppCtrl.context.
     */
    public  synchronized void init(final Hashtable<String, Integer> phtProductType, Activity activity, String pSignatureBase64, StateListener listener, String pGameId, String pUrl) {
        if(listener == null)
        {
            throw new NullPointerException("G_P null lst");
        }

        htProductType = phtProductType;
        this.activity = activity;
        stateListener = listener;
        gameId = pGameId;
        vrfyUrl = pUrl;
        mSignatureBase64 = pSignatureBase64;
        // The client is built and connected on the UI thread, so init returns before any
        // connection attempt has started.
        AppCtrl.context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Pending purchases must be enabled here; processPurchaseList then skips any
                // purchase not yet in the PURCHASED state.
                mBillingClient = BillingClient.newBuilder(AppCtrl.context).setListener(sInstance).enablePendingPurchases().build();

                mBillingClient.startConnection(sInstance);
            }
        });
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // On failure, schedules another connection attempt using the backoff delay. On success,
        // resets the delay, marks the client ready, notifies the listener and loads details for
        // every product in the table.
        int responseCode = billingResult.getResponseCode();
        debug_print("onBillingSetupFinished: " + responseCode + " " + billingResult.getDebugMessage());
        if (responseCode !=  BillingClient.BillingResponseCode.OK) {
            debug_print("GooglePlayBilling.onBillingSetupFinished() error: " + responseCode);

            retryBillingServiceConnectionWithExponentialBackoff();
        } else {
            reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;

            // The flag must be set before querySkuDetailsAsync below, which returns without
            // querying while it is false.
            this.billingSetupComplete = true;
           this.stateListener.onInited(true);

            querySkuDetailsAsync(null);

            debug_print("GooglePlayBilling.onBillingSetupFinished()");
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Clearing the flag makes addPurchase report FAILED and return false until a later setup
        // succeeds.
        billingSetupComplete = false;
        debug_print("GooglePlayBilling.onBillingServiceDisconnected()");

        // Reconnect with exponential backoff.
        retryBillingServiceConnectionWithExponentialBackoff();
    }

    /**
     * Schedules startConnection on the main thread after the current delay, then doubles the delay
     * for the next failure: for example 1 s, then 2 s, then 4 s, up to the 15-minute cap.
     */
    private void retryBillingServiceConnectionWithExponentialBackoff() {
        handler.postDelayed(() -> mBillingClient.startConnection(sInstance), reconnectMilliseconds);
        reconnectMilliseconds = Math.min(reconnectMilliseconds * 2, RECONNECT_TIMER_MAX_TIME_MILLISECONDS);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

        debug_print("GooglePlayBilling.onPurchasesUpdated()");
        // Without a purchase list, the result is tied to lastProductSKU. ITEM_ALREADY_OWNED
        // restores a type-0 product with amount 1 and is ignored for other types; cancel and other
        // codes go to onError.
        int responseCode = billingResult.getResponseCode();

        if (purchases == null) {
            if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                String r = lastProductSKU;
                Integer pType = htProductType.get(r);
                // containsKey is checked first, so an unknown id short-circuits before pType,
                // which would be null, is unboxed.
                if (htProductType.containsKey(r) && pType.intValue() == 0) {
                    stateListener.onRestore(r, 1);
                }
            }else if(responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                stateListener.onError(lastProductSKU, ABILLING_PURCHASE_STATE_CANCELED);
            }else {
                stateListener.onError(lastProductSKU, ABILLING_PURCHASE_STATE_FAILED);
            }
        } else if (responseCode == BillingClient.BillingResponseCode.OK) {
            // A successful flow sends its purchases to be verified or acknowledged and reported as
            // new purchases; already-owned lists are reported as restores.
            processPurchaseList(purchases, ABILLING_PURCHASE_STATE_PURCHASED);
        }else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            processPurchaseList(purchases, ABILLING_PURCHASE_STATE_RESTORED);
        }
        else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // With a list present, every product id of every purchase gets its own CANCELED or
            // FAILED error.
            for (Purchase purchase : purchases) {
                List<String> skuList =  purchase.getProducts();
                for(String sku : skuList) {
                    stateListener.onError(sku, ABILLING_PURCHASE_STATE_CANCELED);
                    debug_print("GooglePlayBilling.onPurchasesUpdated('" + sku + "', ABILLING_PURCHASE_STATE_CANCELED)");
                }
            }
        } else {
            for (Purchase purchase : purchases) {
                List<String> skuList =  purchase.getProducts();
                for(String sku : skuList) {
                    stateListener.onError(sku, ABILLING_PURCHASE_STATE_FAILED);
                    debug_print("GooglePlayBilling.onPurchasesUpdated('" + sku + "', ABILLING_PURCHASE_STATE_FAILED)");
                }
            }
        }
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> skuDetailsList){
        // Any response, including an error, ends the restore guard; with two queries in flight,
        // the first reply clears it.
        inRestore = false;
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            onGotSkuDetails(skuDetailsList);
        }
        else {
            debug_print("GooglePlayBilling.requestProductsInfo() error when try to request inapps info: " + responseCode);
        }
    }

    /**
     * Ends and drops the client only when it is ready; a client that isn't connected is kept.
     */
    public void stop() {
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    /**
     * With null, every table entry is queried, split into in-app and subscription requests by
     * type; with a list, every id is queried as in-app. It resets the round's state so
     * onGotSkuDetails judges only this round's replies.
     */
    public void querySkuDetailsAsync(List<String> itemsSku)
    {
        debug_print("GooglePlayBilling.querySkuDetailsAsync()");
        if(!billingSetupComplete) {
            return;
        }
        List<QueryProductDetailsParams.Product> inAppProductList = new ArrayList();
        List<QueryProductDetailsParams.Product> subsProductList = new ArrayList();
        productsTypes = 0;
        skuDetEnable = false;
        subsDetEnable = false;
        // The table is set by init, and billingSetupComplete can become true only after init, so
        // it is present here.
        Enumeration<String> keys = htProductType.keys();
        if(itemsSku == null)
        {
            while(keys.hasMoreElements())
            {
                String itemSku = keys.nextElement();
                if(htProductType.get(itemSku).intValue() != 2) {
                    QueryProductDetailsParams.Product itemQuery = QueryProductDetailsParams.Product.newBuilder().setProductId(itemSku).setProductType(BillingClient.ProductType.INAPP).build();
                    inAppProductList.add(itemQuery);
                }
                else
                {
                    QueryProductDetailsParams.Product itemQuery = QueryProductDetailsParams.Product.newBuilder().setProductId(itemSku).setProductType(BillingClient.ProductType.SUBS).build();
                    subsProductList.add(itemQuery);
                }
            }
        }
        else {
            for (String itemSku : itemsSku) {
                QueryProductDetailsParams.Product itemQuery = QueryProductDetailsParams.Product.newBuilder().setProductId(itemSku).setProductType(BillingClient.ProductType.INAPP).build();
                inAppProductList.add(itemQuery);
            }
        }
        if(!inAppProductList.isEmpty())
        {
            productsTypes = 1;
            ImmutableList productList = ImmutableList.copyOf(inAppProductList);
            QueryProductDetailsParams iQuery = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
            // The two queries run independently, and each reply comes back through
            // onProductDetailsResponse.
            mBillingClient.queryProductDetailsAsync(iQuery, this);
        }
        if(!subsProductList.isEmpty())
        {
            // Example: both lists non-empty gives 1 after the in-app query, then 3 here; only
            // subscriptions gives 2.
            productsTypes = productsTypes == 1 ? 3 : 2;
            ImmutableList productList = ImmutableList.copyOf(subsProductList);
            QueryProductDetailsParams sQuery = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
            mBillingClient.queryProductDetailsAsync(sQuery, this);
        }
        debug_print("GooglePlayBilling.querySkuDetailsAsync() ------------->");
    }

    /**
     * Stores each returned product, replacing an earlier entry with the same id, and marks its
     * kind. Purchases are refreshed once the kinds requested in this round have all appeared.
     */
    public void onGotSkuDetails(List<ProductDetails> skuDetailsList)
    {
        debug_print("GooglePlayBilling.onGotSkuDetails()");
        for(ProductDetails details : skuDetailsList)
        {
            debug_print("GooglePlayBilling.onGotSkuDetails() sku =  <" + details.getProductId() + ">");
            if(details != null && details.getProductId() != null ) {
                // Any product type other than inapp counts as a subscription.
                if(details.getProductType().equalsIgnoreCase("inapp")) {
                    skuDetEnable = true;
                }
                else{
                    subsDetEnable = true;
                }
                if(mDetails.containsKey(details.getProductId())) {
                    mDetails.remove(details.getProductId());
                }

                mDetails.put(details.getProductId(), details);
            }
        }
        // Example: productsTypes is 3 and the in-app reply comes first, setting only skuDetEnable,
        // so nothing refreshes. The subscription reply then sets subsDetEnable and starts one
        // refresh. An empty reply leaves its flag false and no refresh happens.
        if((productsTypes == 1 && skuDetEnable )
        || (productsTypes == 2 && subsDetEnable )
        || (productsTypes == 3 && subsDetEnable && skuDetEnable )) {
            refreshPurchasesAsync();
        }
    }

    /**
     * Returns true when the flow launched or the item is already owned, and false when setup isn't
     * done, details weren't loaded or launching failed. onError fires only in the first case;
     * later results arrive through onPurchasesUpdated.
     */
    public boolean addPurchase(final String productId) {
        debug_print("GooglePlayBilling.addPurchase('" + productId + "')");
        if (!billingSetupComplete) {
            debug_print("GooglePlayBilling.addPurchase() failed. not enabled!");
            stateListener.onError(productId, ABILLING_PURCHASE_STATE_FAILED);
            return false;
        }

        // Set before launching so a callback with a null purchase list can name this product.
        lastProductSKU = productId;
        ProductDetails skuDetails = mDetails.get(productId);
        if (skuDetails != null) {
            ImmutableList<BillingFlowParams.ProductDetailsParams>  productDetailsParamsList;
            if(skuDetails.getProductType().equalsIgnoreCase("inapp")) {
                productDetailsParamsList = ImmutableList.of(BillingFlowParams.ProductDetailsParams.newBuilder()
                       .setProductDetails(skuDetails)
                       .build());
            }
            else {
                // Subscriptions are bought with the token of the first offer listed in their
                // details.
                String offerToken = skuDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
                productDetailsParamsList = ImmutableList.of(BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(skuDetails)
                        .setOfferToken(offerToken)
                        .build());
            }
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();

            // AppCtrl.context serves as the activity that hosts the purchase screen.
            BillingResult result = mBillingClient.launchBillingFlow(AppCtrl.context, billingFlowParams);
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                debug_print("Market.addPurchase('" + productId + "', waiting for google resonse!)");
                return true;
            } else if (result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                debug_print("Market.addPurchase('" + productId + "', ABILLING_PURCHASE_STATE_RESTORED)");
                return true;
            } else {
                debug_print("Billing failed: + " + result.getDebugMessage());
                return false;
            }
        } else {
            // did not find SKU.
            debug_print("SkuDetails not found for: " + productId);
            return false;
        }
    }

    /**
     * Queries owned in-app purchases and subscriptions separately. Both results are processed as
     * RESTORED, so already delivered items reach onRestore again; failed queries are only logged.
     */
    public void refreshPurchasesAsync() {
        debug_print("GooglePlayBilling.refreshPurchasesAsync() ");
        mBillingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build(),
                (billingResult, purchases) -> {
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK){
                    Log.e(TAG, "Problem getting purchases: " + billingResult.getDebugMessage());
                }
                else {
                    processPurchaseList(purchases, ABILLING_PURCHASE_STATE_RESTORED);
                }
        });

        mBillingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build(),
                (billingResult, purchases) -> {
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK){
                        Log.e(TAG, "Problem getting subscriptions: " + billingResult.getDebugMessage());
                    }
                    else {
                        processPurchaseList(purchases, ABILLING_PURCHASE_STATE_RESTORED);
                    }
                });
        debug_print("GooglePlayBilling.refreshPurchasesAsync() --->");
    }

    /**
     * Processes a list of purchases
     *
     * @param purchases
     *            can be null
     * @param purchaseState
     *            expecting ABILLING_PURCHASE_STATE_PURCHASED or
     *            ABILLING_PURCHASE_STATE_RESTORED
     */
    private void processPurchaseList(List<Purchase> purchases, int purchaseState) {
        // Each purchase is identified by its first non-null product id. Purchases not in the
        // PURCHASED state are skipped. A null list reports FAILED for lastProductSKU.
        debug_print("GooglePlayBilling.processPurchaseList()");
        if (purchases != null) {
            for (final Purchase purchase : purchases) {
                String r = null;
                for (String sku : purchase.getProducts()) {
                    if (sku == null) {
                        continue;
                    }
                    r = sku;
                    // An id missing from the details cache is only logged; the purchase is still
                    // processed.
                    if (!mDetails.containsKey(sku)) {
                        final String errorMessage = "Unknown SKU <" + sku + ">. Check to make sure SKU matches SKUS in the Play developer console.";
                        debug_print(errorMessage);
                    }
                    break;
                }
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    debug_print("priletelo Purchase.PurchaseState.PURCHASED <" + r + ">");
                    Integer pType = htProductType.get(r);
                    // Subscriptions bypass online verification: they are reported at once with
                    // amount 1 and acknowledged if not yet acknowledged.
                    if (htProductType.containsKey(r) && pType.intValue() == 2) {
                        if (purchaseState == ABILLING_PURCHASE_STATE_PURCHASED)
                            stateListener.onPurchase(r, 1);
                        else if (purchaseState == ABILLING_PURCHASE_STATE_RESTORED)
                            stateListener.onRestore(r, 1);
                        // Acknowledging only unacknowledged purchases keeps repeated restores from
                        // sending acknowledge requests again.
                        if (!purchase.isAcknowledged()) {
                            debug_print("processPurchaseList subs ----> Acknowledge");
                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                            mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResult -> {
                                if(acknowledgePurchaseResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                                {
                                   for (String sku : purchase.getProducts()) {
                                    debug_print("Acknowledge <" + sku + ">");
                                   }
                                }
                            });
                        }
                    } else {
                        // All other products are verified on a background task, which carries the
                        // requested state so it can pick onPurchase or onRestore.
                        VerifyPurchase vPurch = new VerifyPurchase();
                        vPurch.state = purchaseState;
                        vPurch.execute(purchase);
                    }
                }
            }
        } else {
            // purchases was null
            stateListener.onError(lastProductSKU, ABILLING_PURCHASE_STATE_FAILED);
            debug_print("Empty purchase list.");
        }
    }

    /**
     * Returns null for null input and the unchanged source if encoding throws. URLEncoder writes
     * spaces as plus signs, so they are turned into %20: "a b" becomes "a+b", then "a%20b".
     */
    private static final String urlEncode(String src) {
        String res = src;
        if (res != null) {
            try {
                res = URLEncoder.encode(res, "UTF-8");
                res = res.replace("+", "%20");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return res;
    }

    /**
     * Runs verifyPurchaseOnline off the UI thread and handles the result on it. request_count
     * drops at the start of each run, and a failed run schedules a new task with the remaining
     * count.
     */
    private class VerifyPurchase extends AsyncTask<Purchase, Void, Boolean> {
        private Exception exception;
        private Purchase savedPurchase;
        public Integer state = Integer.valueOf(ABILLING_PURCHASE_STATE_PURCHASED);
        public Integer request_count = 3;
        @Override
        protected Boolean doInBackground(Purchase... purchases) {
            Boolean res = false;
            try {
                request_count = request_count - 1;
                if(purchases.length > 0) {
                    savedPurchase = purchases[0];
                    res = verifyPurchaseOnline(savedPurchase);
                }
            } catch (Exception e) {
                this.exception = e;
                res = false;
            }
            return res;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            if (this.exception != null) {
                debug_print("G_P vPO exc=" + this.exception);
                this.exception.printStackTrace();
            }
            String r = null;
            for (String sku : savedPurchase.getProducts()) {
                if (sku == null) {
                    continue;
                }
                r = sku;
                debug_print("onPostExecute firstSku = <" + r + ">");
                break;
            }
            if(result)
            {
                debug_print("onPostExecute ok state = " + state);
                if (htProductType.containsKey(r) && htProductType.get(r).intValue() != 1 ) {
                    if (state == ABILLING_PURCHASE_STATE_PURCHASED)
                        stateListener.onPurchase(r, savedPurchase.getQuantity());
                    else if (state == ABILLING_PURCHASE_STATE_RESTORED)
                        stateListener.onRestore(r, savedPurchase.getQuantity());
                    if (!savedPurchase.isAcknowledged()) {
                        debug_print("onPostExecute ----> Acknowledge");
                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(savedPurchase.getPurchaseToken())
                                        .build();
                        mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResult -> {
                            if(acknowledgePurchaseResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                            {
                                for (String sku : savedPurchase.getProducts()) {
                                    debug_print("Acknowledge <" + sku + ">");
                                }
                            }
                        });
                    }
                }
                else{
                    debug_print("onPostExecute ----> consumePurchase");
                    consumePurchase(savedPurchase, state, r);
                }
                debug_print("GooglePlayBilling.VerifyPurchase.onPostExecute('" + r + "', ABILLING_PURCHASE_STATE_SUCCESSFULL_VERIFY)");
            }
            else
            {
                debug_print("GooglePlayBilling.VerifyPurchase.onPostExecute('" + r + "', ABILLING_PURCHASE_STATE_FAILED_VERIFY)");
                // Trace: 3 becomes 2 on the first run. A failure retries with 2, which becomes 1,
                // then with 1, which becomes 0, and that last failure stops. That is three
                // attempts, and the listener hears nothing of the final failure.
                if(request_count>0) {
                    debug_print("GooglePlayBilling.VerifyPurchase.onPostExecute try to run another time " + request_count);
                    // A new task is built for each retry because an AsyncTask instance can be
                    // executed only once; the retry waits 2 seconds.
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            VerifyPurchase vPurch = new VerifyPurchase();
                            vPurch.state = state;
                            vPurch.request_count = request_count;
                            vPurch.execute(savedPurchase);
                        }
                    }, 2000);
                }
            }

        }
    }

    /**
     * Consumes the purchase and delivers it through onPurchase only when consumption succeeds.
     * state isn't used; set membership relies on Purchase equality.
     */
    private void consumePurchase(Purchase purchase, final Integer state, final String firstSku) {
        // We should consume the purchase and fulfill it. If we don't, the user
        // will not be able to purchase this product again.
        if (purchaseConsumptionInProcess.contains(purchase)) {
            // We are already consuming this purchase, so we don't consume it again.
            return;
        }
        purchaseConsumptionInProcess.add(purchase);

        mBillingClient.consumeAsync(
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build(),
                (billingResult, outToken) -> {

                    // Removed before the result is checked, so a failed consume can be tried again
                    // when purchases are next refreshed.
                    purchaseConsumptionInProcess.remove(purchase);
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                    // Handle the success of the consume operation.
                    debug_print("Consumption successful. Delivering entitlement.");
                    stateListener.onPurchase(firstSku, purchase.getQuantity());
                }
                else {
                    Log.e(TAG, "Error while consuming: " + billingResult.getDebugMessage());
                }

                Log.d(TAG, "End consumption flow.");
            }
        );
    }

    //**************PERSONAL_PLATFORM_DEPENDANT_CODE_TO_VERIFY_PURCHASE****************
    private final boolean verifyPurchaseOnline(final Purchase purchase) {
        // Returns true when a cached result exists or the server's reply equals a locally computed
        // hash. A null purchase, an empty reply, a mismatch or any exception returns false.
        try {
            debug_print("G_P vPO: " + purchase);
            if (purchase == null) {
                return false;
            }

            String firstSku = null;
            for (String sku : purchase.getProducts()) {
                if (sku == null) {
                    continue;
                }
                firstSku = sku;
                debug_print("verifyPurchaseOnline firstSku = <" + firstSku + ">");
                break;
            }

            // Only type-0 products can hit the cache, since getProdNomBySku returns -1 for every
            // other type.
            if (uzeProverili(firstSku)) {
                return true;
            }

            boolean responseReceived = false;
            final String token = purchase.getPurchaseToken();
            final String purchaseTime =  "" + purchase.getPurchaseTime();

            // The d value is the Base64 of package name, product id and token joined by commas.
            final String dParamSrc = purchase.getPackageName() + "," + firstSku + "," + token;
            debug_print("G_P vPO dParamSrc='" + dParamSrc + "'");
            String dParam = Base64.encode(dParamSrc.getBytes());
            final String p = dParam;
            // The signature hashes the MD5 of d followed by purchase time, gameId and the store
            // id, so the digit 2 ends the hashed string.
            final String sParamSrc = Utils.MD5(p) + purchaseTime + gameId + VERIFY_PURCHASE_ONLINE_STORE_ID;
            debug_print("G_P vPO sParamSrc='" + sParamSrc + "'");
            final String sParam = Utils.MD5(sParamSrc);

            // The expected reply hashes d rather than its MD5, followed by the same values and the
            // TRUE bytes; the server must return exactly this text.
            final String pRespSrc = p + purchaseTime + gameId + VERIFY_PURCHASE_ONLINE_STORE_ID + new String(TRUE);
            debug_print("G_P vPO pRespSrc='" + pRespSrc + "'");
            final String pResp = Utils.MD5(pRespSrc);

            String url = vrfyUrl;
            if (url == null || url.length() < 1) {
                url = new String(VERIFY_PURCHASE_ONLINE_URL_DEFAULT);
            }
            // Example: "host/api" becomes "host/api?" and "host/api?x=1" becomes "host/api?x=1&";
            // a URL already ending in ? or & is left as is.
            if (!url.endsWith("?") && !url.endsWith("&")) {
                if (url.contains("?")) {
                    url += "&";
                } else {
                    url += "?";
                }
            }
            url += new String(VERIFY_PURCHASE_ONLINE_URL_PARAMS);
            url = url.replace("[d]", urlEncode(p));
            url = url.replace("[s]", urlEncode(sParam));
            url = url.replace("[t]", urlEncode(purchaseTime));
            url = url.replace("[gid]", urlEncode(gameId));
            url = url.replace("[sid]", Integer.toString(VERIFY_PURCHASE_ONLINE_STORE_ID));
            // The tag token is filled with the encoding of an empty string.
            url = url.replace("[tag]", urlEncode(""));

            debug_print("G_P vPO URL='" + url + "'");

            byte[] respData = Utils.httpRequest(url);
            debug_print("G_P vPO respData='" + respData + "' length=" + (respData == null ? -1 : respData.length));

            if (respData != null && respData.length > 0) {
                final String respDecoded = new String(respData);
                debug_print("G_P vPO resp='" + pResp + " <|> " + respDecoded + "'");

                // Compared exactly, with no trimming, so trailing whitespace or a newline in the
                // reply fails verification.
                responseReceived = pResp.equals(respDecoded);
                debug_print("G_P vPO r-" + (responseReceived ? 1 : 0));

                if (responseReceived) {
                    // Caches the success, which takes effect only for type-0 products.
                    proverili(firstSku);
                    return true;
                }
            }

        } catch (Exception e) {
            debug_print("G_P vPO exc=" + e);

            e.printStackTrace();
        }
        return false;
    }
    //**************END OF PERSONAL_PLATFORM_DEPENDANT_CODE_TO_VERIFY_PURCHASE****************

    public void restorePurchases() {
        // Starts a new details round, which re-queries purchases as restores once details arrive.
        // While the guard is set, further calls return at once.
        debug_print("!!!!! Market.restorePurchases inRestore = " + inRestore);
        if (inRestore) {
            // a restore is already running
            return;
        }

        inRestore = true;
        querySkuDetailsAsync(null);
    }

    /**
     * The body is empty, so every message passed here is discarded.
     */
    public static final void debug_print(String message) {
    }

    /**
     * Returns the purchaser's library id for type-0 products and -1 for every other type or an
     * unknown id.
     */
    private static int getProdNomBySku(String sku) {
        Integer pType = htProductType.get(sku);
        if (htProductType.containsKey(sku) && pType.intValue() == 0  ) {
            return GooglePlayPurchaser.inst.getProductLIBID(sku);
        }
        return -1;
    }

    /**
     * Reads the flag stored under "buruPo" plus the library id; lbid 4 reads "buruPo4". Negative
     * ids return false without reading.
     */
    private static boolean uzeProverili(String sku) {
        SharedPreferences p = AppCtrl.context.getSharedPreferences(Type0save, Context.MODE_PRIVATE);
        int lbid = getProdNomBySku(sku);
        if (lbid < 0) {
            return false;
        } else {
            return p.getBoolean("buruPo" + lbid, false);
        }
    }

    /**
     * Writes the flag with commit, which writes synchronously; the caller, verifyPurchaseOnline,
     * runs on the background task.
     */
    private static void proverili(String sku) {
        SharedPreferences p = AppCtrl.context.getSharedPreferences(Type0save, Context.MODE_PRIVATE);
        int lbid = getProdNomBySku(sku);
        if (lbid >= 0) {
            SharedPreferences.Editor ed = p.edit();
            ed.putBoolean("buruPo" + lbid, true);
            ed.commit();
        }
    }

}
