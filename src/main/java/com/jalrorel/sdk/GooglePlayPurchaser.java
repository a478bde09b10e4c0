/*
 * Connects the library's purchase flow to GooglePlayBilling. init reads product IDs and
 * per-product consumable flags from properties and starts the billing instance; start and startMy
 * request a purchase; the StateListener callbacks turn billing events into
 * MonetizationProfile.addPurchaseProduct records keyed by library product ID. A failed init or a
 * failed prefetch resets both the product and the demo product lists. The last instance to run
 * init is kept in inst.
 */
package com.jalrorel.sdk;

import android.os.SystemClock;

import com.jalrorel.sdk.android.AppCtrl;
import com.jalrorel.sdk.google.GooglePlayBilling;

import java.util.Hashtable;

import javax.microedition.lcdui.AndroidUtils;

public class GooglePlayPurchaser extends MonetizationProvider.BasePurchaser implements GooglePlayBilling.StateListener {

    private static final boolean DEBUG = false;
    private static final String TAG = "GooglePlayPurchaser";

    /**
     * Set by init and null until init has run.
     */
    public static GooglePlayPurchaser inst;

    private static final String PRP_PRODUCTS = "AMPRDCTS";
    /**
     * Property holding one flag per product, matched by position with the product list.
     */
    private static final String PRP_CONSUMABLE_FLAGS = PRP_PRODUCTS + "_CNSMBL";
    private static final String PRP_ONLINE_VERIFY_URL = "AMVRFYURL";

    public GooglePlayPurchaser() {
        super();
    }

    public void init() {
        debug_print("GooglePlayPurchaser.init() ...");

        inst = this;

        // Both parse calls run before the test, so the demo product is parsed even when the
        // product list is present.
        boolean bProducts = super.parseProducts(PRP_PRODUCTS);
        boolean bDemoProduct = super.parseDemoProduct(PRP_PRODUCTS + "_DMO");

        if (bProducts || bDemoProduct) {
            try {
                Hashtable htProductType = new Hashtable();
                String[] sFlags = parseProductsString(PRP_CONSUMABLE_FLAGS);
                // Flags are applied only when a product list was parsed; a product whose flag is
                // missing at its index or not an integer gets 0, so products a and b with flags
                // "1" map to 1 and 0.
                if (sFlags != null && sFlags.length > 0 && bProducts) {
                    String[] prods = getProducts();
                    for (int idx = 0; idx < prods.length; idx++) {
                        String prodId = prods[idx];
                        if (prodId != null && prodId.length() > 0) {
                            int flags = 0;
                            try {
                                flags = Integer.parseInt(sFlags[idx]);
                            } catch (Exception e) {
                            }
                            htProductType.put(prodId, new Integer(flags));
                        }
                    }
                }
                String sOnlineVerifyURLs = Strings.getProperty(PRP_ONLINE_VERIFY_URL);
                debug_print("...GooglePlayPurchaser.init() htProductType: " + htProductType);
                debug_print("...GooglePlayPurchaser.init() verifyUrl: " + sOnlineVerifyURLs);
                GooglePlayBilling.getInstance().init(
                                                     htProductType, 
                                                     AppCtrl.context, 
                                                     AndroidUtils.getAM_BASE64_PUBLIC_KEY(), 
                                                     this, 
                                                     "" + HCLib.getAppID(), 
                                                     sOnlineVerifyURLs);
                SystemClock.sleep(10);
            } catch (Exception e) {
                e.printStackTrace();
                super.resetProducts();
                super.resetDemoProduct();
            }
        }
    }

    public void destroy() {
        GooglePlayBilling.getInstance().stop();
    }

    public boolean start(int libProductID, YourCraftProfile prof, String custom) {
        debug_print("GooglePlayPurchaser.start(" + libProductID + ", " + prof + ", " + custom + ")");

        if (!isProductSupported(libProductID)) {
            return false;
        }

        boolean ret = false;
        try {
            // Translates the library ID to its store ID; when addPurchase returns false the error
            // text becomes the message, and success clears the message.
            if (GooglePlayBilling.getInstance().addPurchase(getProduct(libProductID))) {
                setMessage(null);
                ret = true;
            } else {
                setMessage(Strings.getProperty(Strings.TXT_ERROR));
                ret = false;
            }
        } catch (Exception e) {
            debug_print("...GooglePlayPurchaser.start(" + libProductID + ") error " + e);
            ret = false;
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * 
     * @param sProductID store product ID
     * @return true if purchase was started
     */
    public boolean startMy(String sProductID) {
        // Unlike start, takes a store product ID directly and does not check it against the parsed
        // product list.
        debug_print("!!! GooglePlayPurchaser (1) levaia pokupka <" + sProductID + ">");

        boolean ret = false;
        try {
            if (GooglePlayBilling.getInstance().addPurchase(sProductID)) {
                setMessage(null);
                ret = true;
            } else {
                setMessage(Strings.getProperty(Strings.TXT_ERROR));
                ret = false;
            }
        } catch (Exception e) {
            debug_print("...GooglePlayPurchaser.start(" + sProductID + ") error " + e);
            ret = false;
            e.printStackTrace();
        }
        return ret;
    }

    public String getName() {
        return Strings.getProperty(Strings.TXT_BILLING_TYPE_ANDROID_MARKET);
    }

    public void onInited(boolean prefetchSucceeded) {
        debug_print("GooglePlayPurchaser.onInited(" + prefetchSucceeded + ")");
        if (!prefetchSucceeded) {
            super.resetProducts();
            super.resetDemoProduct();
        }
    }

    public void onPurchase(String product, int purchaseID) {
        debug_print("GooglePlayPurchaser.onPurchase('" + product + "', '" + purchaseID + "')");
        // A negative library ID means the store product is not in the parsed list; that purchase
        // goes to the active profile's onPurchaseStateChangedMy instead.
        int productId = getProductLIBID(product);
        if (productId >= 0) {
            MonetizationProfile.addPurchaseProduct(0, productId, purchaseID, -1, 2, -1);
        } else {
            debug_print("...GooglePlayPurchaser.onPurchase() product =" + product + "  LEVAYA POKUPKA");
            ProfileManager.getActiveProfile().onPurchaseStateChangedMy(product, purchaseID);
        }
    }

    public void onRestore(String product, int purchaseID) {
        debug_print("GooglePlayPurchaser.onRestore('" + product + "', '" + purchaseID + "')");
        int productId = getProductLIBID(product);
        if (productId >= 0) {
            // Restores are recorded with type 6 and otherwise the same arguments as onPurchase;
            // unknown products are only logged.
            MonetizationProfile.addPurchaseProduct(6, productId, purchaseID, -1, 2, -1);
        } else {
            debug_print("...GooglePlayPurchaser.onRestore() productId=" + productId);
        }
    }

    public void onRefund(String product) {
        debug_print("GooglePlayPurchaser.onRefund('" + product + ")");
        int productId = getProductLIBID(product);
        if (productId >= 0) {
            MonetizationProfile.addPurchaseProduct(2, productId, -1, -1, 2, -1);
        } else {
            debug_print("...GooglePlayPurchaser.onRefund() productId=" + productId);
        }
    }

    public void onError(String product, int internalCode) {
        debug_print("GooglePlayPurchaser.onError('" + product + ", " + internalCode + ")");
        // Internal code 6 is recorded as type 5 and any other code as type 3, with the code itself
        // passed last; unlike the other callbacks, the library ID is passed even when it is
        // negative.
        int type = internalCode == 6 ? 5 : 3;
        MonetizationProfile.addPurchaseProduct(type, getProductLIBID(product), -1, -1, 2, internalCode);
    }

    /**
     * Logs through Utils.debug_print only when DEBUG is true, and DEBUG is a compile-time false
     * here, so calls do nothing.
     */
    public static final void debug_print(String s) {
        if (DEBUG) {
            Utils.debug_print(s, TAG);
        }
    }
}
