/*
 * Routes in-app purchases and earnings through registered payment providers, keeps their results
 * in a persistent queue, and delivers them to player profiles. Providers are registered by type
 * into a main table and, when they handle the demo-unlock product, into a demo table;
 * purchaseProductProc picks one (asking the user when several match) and starts the transaction.
 * Provider outcomes arrive through addPurchaseProduct, which packs each into a four-value record,
 * appends it to the queue and saves it, while demo unlocks go straight to the library state.
 * dispatch later drains that queue in order, finds the profile that should receive each result,
 * updates its XOR-masked purchase count and calls the subclass callbacks. Promotion data is
 * fetched on a background thread and parsed into a table keyed by item index.
 */
package com.jalrorel.sdk;

import com.jalrorel.sdk.gui.WindowController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * Subclasses supply the protected callbacks and the public JSON hook; purchaseProductProc casts
 * this to YourCraftProfile when starting a provider, so concrete profiles must be of that type.
 */
public abstract class MonetizationProfile extends LocalProfile {

    /**
    Payment transaction completed. This means successful payment.
    <pre>
    value: {@value}
    </pre>
    */
    public static final int MONETIZATION_STATE_PURCHASED = 0;
    
    /**
    Payment transaction canceled.
    <pre>
    value: {@value}
    </pre>
    */
    public static final int MONETIZATION_STATE_CANCELED = 1;
    
    /**
    Payment transaction refunded.
    <pre>
    value: {@value}
    </pre>
    */
    public static final int MONETIZATION_STATE_REFUNDED = 2;
    
    /**
    Payment transaction failed.
    <pre>
    value: {@value}
    </pre>
    */
    public static final int MONETIZATION_STATE_FAILED = 3;
    
    /**
    Payment transaction earned.
    <pre>
    value: {@value}
    </pre>
    */
    public static final int MONETIZATION_STATE_EARNED = 4;
    
    /**
    User canceled payment request.
    <pre>
    value: {@value}
    </pre>
    */
    public static final int MONETIZATION_STATE_USER_CANCELED = 5;

    /**
     Payment transaction completed. This means successful restore.
     <pre>
     value: {@value}
     </pre>
     */
    public static final int MONETIZATION_STATE_RESTORED = 6; // restore

    /**
     * Product number that selects the demo-unlock path: the demo provider table, no
     * canApplyProduct check, and a library state update instead of a queued record.
     */
    static final int PRODUCT_STUB_DEMO_UNLOCK = 9999;
    /**
     * Wildcard product number: getMonetizationProviders treats it as matching every provider, and
     * the product and earning support checks reject it and anything lower.
     */
    static final int PRODUCT_STUB_ANY = -1;

    public static final int MONETIZATION_TYPE_HC_CREDITS = 0;
    public static final int MONETIZATION_TYPE_SMS = 1;
    public static final int MONETIZATION_TYPE_ANDROID_MARKET = 2;
    public static final int MONETIZATION_TYPE_SAMSUNG_APPS = 3;
    public static final int MONETIZATION_TYPE_AMAZON_APPSTORE = 4;
    public static final int MONETIZATION_TYPE_FAKE = 5;
    public static final int MONETIZATION_TYPE_ECAP_DIRECT_BILLING = 6;
    public static final int MONETIZATION_TYPE_GLOWING_MOBILE = 7;
    public static final int MONETIZATION_TYPE_FORTUMO = 8;
    public static final int MONETIZATION_TYPE_PLAYPHONE = 9;
    public static final int MONETIZATION_TYPE_WEB_PAYMENT = 10;
    public static final int MONETIZATION_TYPE_NOKIA = 11;
    public static final int MONETIZATION_TYPE_BAZAAR = 12;
    public static final int MONETIZATION_TYPE_OPENIAB = 13;
    public static final int MONETIZATION_TYPE_SFR = 14;
    public static final int MONETIZATION_TYPE_SPONSOR_PAY = 100;

    /**
     * Slot indexes of a queued result record: packed error and state, packed extra and product,
     * profile account id, and provider type.
     */
    private static final int P_IND_STATE = 0;
    private static final int P_IND_PRODUCT = 1;
    private static final int P_IND_PROFILE = 2;
    private static final int P_IND_BILLING_TYPE = 3;

    private static final String PRODUCT_PURCHASED_PROP_PREF = "";
    /**
     * Monitor for reading and writing stored purchase quantities and for applying a purchase
     * result to a profile as one step.
     */
    static final Object PURCHASE_STATE_SYNCH = new Object();
    /**
     * Pending provider results, each an array of four XInt values in the P_IND_ slot order;
     * written to storage after every change.
     */
    private static final Vector vPURCHASES = new Vector();
    /**
     * Latest product details per provider type, held until dispatchProductsDetails hands them to
     * the active profile.
     */
    private static final Hashtable htPRODUCTS_DETAILS = new Hashtable();
    /**
     * Keeps at most one dispatch loop running at a time.
     */
    private static final Object DISPATCH_SYNCH = new Object();
    /**
     * Appended to the library's record store name to form the storage key of the pending-results
     * queue.
     */
    private static final String DISPATCH_RMS_NAME_SUFFIX = "AMPSL";

    /**
     * Substituted for the [api_v] placeholder in the promotion URL.
     */
    private static final int PROMOTION_INFO_API_VERSION = 1;

    /**
     * When false, dispatch still builds status messages but never shows them.
     */
    public static boolean CHEAT = false;

    /**
     * Set once loadPurchases has run, whether or not reading succeeded, so stored results are read
     * at most once per process.
     */
    private static boolean bLoaded = false;

    /**
     * Registered providers keyed by their type number as a decimal string, for example type 8
     * under "8"; only providers reporting support are added.
     */
    private static final Hashtable MONETIZATION_PROVIDERS = new Hashtable();
    /**
     * Serializes purchaseProductProc so only one provider selection and start runs at once.
     */
    private static final Object SYNCH_purchaseProduct = new Object();

    /**
     * Providers that can sell the demo-unlock product, keyed like MONETIZATION_PROVIDERS but
     * filled regardless of isSupported.
     */
    private static final Hashtable DEMO_MONETIZATION_PROVIDERS = new Hashtable();

    /**
     * PromotionInfo entries keyed by item index as a string; rebuilt by each parse and cleared
     * when the resource id is reset to null.
     */
    private static final Hashtable PROMOTION_INFO = new Hashtable();
    /**
     * Resource id whose images the promotion parse keeps; null means no promotion is requested.
     */
    private static String promotionResID = null;
    /**
     * Mask applied to stored purchase quantities; it is also the default read for a missing key,
     * so an unset product decodes to 0.
     */
    private static final int PRODUCT_PURCHASED_MEM_XOR = (int)0xf75aca7b;

    private static final byte[] DEFAULT_PROMOTION_URL = {};

    // Packs the low 16 bits of both values into one int.
    private static int pack2(int a, int b) {

        // For example pack2(3, 5) gives 0x00030005 and pack2(-1, 0) gives 0xffff0000; values
        // outside -32768..32767 lose their high bits, so 70000 is kept as 4464.
        return (a & 0x0000ffff) << 16 | b & 0x0000ffff;

    }

    // Splits an int into two sign-extended 16-bit values.
    private static int[] unpack2(int x) {

        int a = (x >> 16) & 0x0000ffff;
        int b = x & 0x0000ffff;

        // Bit 15 acts as the sign: unpack2(0xffff0000) yields {-1, 0}, reversing pack2 for any
        // pair within the signed 16-bit range.
        return new int[]{

            (a & 0x00008000) == 0 ? a : a | 0xffff0000,
            (b & 0x00008000) == 0 ? b : b | 0xffff0000

        };

    }

    static final boolean isDemoProductSupported() {

        // True when at least one registered provider reported support for
        // PRODUCT_STUB_DEMO_UNLOCK.
        return MonetizationProfile.DEMO_MONETIZATION_PROVIDERS.size() > 0;

    }

    private static MonetizationProvider[] getDemoMonetizationProviders() {

        // Copies the table's values to an array; order follows Hashtable enumeration, which is not
        // tied to registration order.
        Vector providers = new Vector();

        Enumeration e = MonetizationProfile.DEMO_MONETIZATION_PROVIDERS.elements();

        while(e.hasMoreElements()) {

            providers.addElement((MonetizationProvider)e.nextElement());

        }

        int qty = providers.size();

        MonetizationProvider[] result = new MonetizationProvider[qty];

        for(int i = 0; i < qty; ++i) {

            result[i] = (MonetizationProvider)providers.elementAt(i);

        }

        return result;

    }

    private static final boolean isStateSuccessful(int state) {

        // 0 and 4 are MONETIZATION_STATE_PURCHASED and MONETIZATION_STATE_EARNED; every other
        // state, including refunds and restores, counts as unsuccessful here.
        return state == 0 || state == 4;

    }

    /**
     Purchase product.
     @param purchStub product number.
     @hide
    <p>
    @return boolean.<ul>
    <li>{@code true} Transaction launched.</li>
    <li>{@code false} Error appears.</li>
    </ul>
    */

    public boolean purchaseProduct(int purchStub) {

        // Regular purchase path: non-earner providers only, and no payload.
        return purchaseProductProc(purchStub, false, null);

    }

    /**
     @hide
     */

    public boolean purchaseProduct(int purchStub, String payload) {

        return purchaseProductProc(purchStub, false, payload);

    }

    /**
    @hide
    */

    public int getProductPurchasesQty(int purchStub) {

        // Returns the decoded stored count, which dispatch raises on each PURCHASED result and
        // lowers on each REFUNDED one.
        return getSecurePurchasedQty(purchStub);

    }

    /**
     Is billing (HC Credits or SMS or Billing) supported for current device.
     */

    public static final boolean isBillingSupported() {

        // Counts only registered non-earner providers, for any product.
        return MonetizationProfile.getMonetizationProviders(PRODUCT_STUB_ANY, false).length > 0;

    }

    /**
     Is 3d party billing type supported for current device.
     @hide
     */

    public static final boolean isBillingTypeSupported(int type) {

        // A type is present only if its provider passed init and isSupported in
        // registerMonetizationProvider; earner and non-earner types are not told apart.
        return MonetizationProfile.MONETIZATION_PROVIDERS.get("" + type) != null;

    }

    /**
     Is concrete product supported for current device.
     @param purchStub - product number.
     @hide
     */

    public static final boolean isProductSupported(int purchStub) {

        // Negative numbers, including the wildcard, are rejected; 9999 is looked up in the main
        // table like any product, not in the demo table.
        return 

            purchStub > PRODUCT_STUB_ANY &&
            MonetizationProfile.getMonetizationProviders(purchStub, false).length > 0
        ;

    }

    /**
     Is earning supported.
     */

    public static final boolean isEarningSupported() {

        // Same as isBillingSupported but counting earner providers.
        return MonetizationProfile.getMonetizationProviders(PRODUCT_STUB_ANY, true).length > 0;

    }

    /**
     Is concrete earning ID supported.
     @param earnID - earning ID.
     @hide
     */

    public static final boolean isEariningIDSupported(int earnID) {

        return 

            earnID > PRODUCT_STUB_ANY &&
            MonetizationProfile.getMonetizationProviders(earnID, true).length > 0
        ;

    }

    /**
     Is concrete earning type supported for current device.
     @param type - billing type.
     @hide
     */

    public static final boolean isEarningTypeSupported(int type) {

        // Same lookup as isBillingTypeSupported; it does not check that the provider is an earner.
        return MonetizationProfile.MONETIZATION_PROVIDERS.get("" + type) != null;

    }

    /**
     Perform earning.
     @param earnID.
     @hide
     */

    public boolean earn(int earnID) {

        // spend set to true routes through earner providers and skips canApplyProduct and purchase
        // tracking in purchaseProductProc.
        return purchaseProductProc(earnID, true, null);

    }

    /**
     Perform earning.
     @param earnID.
     @param payload
     @hide
     */

    public boolean earn(int earnID, String payload) {

        return purchaseProductProc(earnID, true, payload);

    }

    /**
     Set promotion resource id.
     @param resID - promotion resource id.
     @hide
     */

    public static final void setPromotionResID(String resID) {

        // Promotions work only when the platform reports 1; elsewhere the call is ignored.
        if(HCLib.getPlatform() == 1) {

            synchronized(MonetizationProfile.PROMOTION_INFO) {

                // null clears both the id and the loaded entries; a non-null id equal to the
                // current one does nothing, so repeated calls don't refetch.
                if(resID == null) {

                    MonetizationProfile.promotionResID = null;

                    MonetizationProfile.PROMOTION_INFO.clear();

                } else if(!resID.equals(MonetizationProfile.promotionResID)) {

                    MonetizationProfile.promotionResID = resID;

                    // The fetch runs on its own thread and reads promotionResID when it starts, so
                    // a change made before that point wins.
                    MonetizationProfile.downloadPromotion();

                }

            }

        }

    }

    /**
     @hide
     */

    public static final boolean isPromotionExists() {

        // True only after a parse has stored at least one item.
        return

        HCLib.getPlatform() == 1 &&
        MonetizationProfile.PROMOTION_INFO.size() > 0

        ;

    }

    /**
     Get promotion info.
     @param itemID - promotion item ID.
     @hide
     */

    public static final YourCraftProfile.PromotionInfo getPromotionInfo(int itemID) {

        // Returns null off platform 1 or when no item with that index was parsed.
        return HCLib.getPlatform() == 1 ?

            (YourCraftProfile.PromotionInfo)MonetizationProfile.PROMOTION_INFO.get("" + itemID) : null
        ;

    }

    /**
     @hide
     */

    protected MonetizationProfile() {

    }

    /**
     * Gate consulted before a non-earning purchase starts and, for successful results, when
     * findBuyerProfile looks for the profile that should receive them.
     */
    protected abstract boolean canApplyProduct(int purchStub);
    /**
     * Receives each provider's held details on the active profile, through
     * dispatchProductsDetails.
     */
    protected abstract void onGotProductsDetails(ProductDetails[] products, int providerType);

    /**
     * Called by onPurchaseStateChangedProc after the stored quantity changes and before the
     * profile is saved, inside PURCHASE_STATE_SYNCH.
     */
    protected abstract void onPurchaseStateChanged(int purchStub, int extra, int state, int providerType);
    /**
     @hide
     */
    public abstract void onPurchaseStateChangedMy(String purchaseInfoJSON, int billingType);

    /**
     * Called for earner results; no stored quantity changes for these.
     */
    protected abstract void onEarnStateChanged(int earnID, int extra, int state, int providerType);

    /**
     * init runs first; a provider enters the main table only if isSupported is then true, and the
     * demo table whenever it handles the demo-unlock product, even if unsupported. A later
     * registration under the same type replaces the earlier one. Any exception ends registration
     * silently, possibly after the main-table entry was added.
     */
    static final void registerMonetizationProvider(int providerType, MonetizationProvider monetizationProvider) {

        try {

            monetizationProvider.init();

            if(monetizationProvider.isSupported()) {

                MonetizationProfile.MONETIZATION_PROVIDERS.put("" + providerType, monetizationProvider);

            }

            if(monetizationProvider.isProductSupported(MonetizationProfile.PRODUCT_STUB_DEMO_UNLOCK)) {

                MonetizationProfile.DEMO_MONETIZATION_PROVIDERS.put("" + providerType, monetizationProvider);

            }

        } catch(Exception ex) {

        }

    }

    static final void unregisterMonetizationProvider(MonetizationProvider monetizationProvider) {

        try {

            // destroy runs before removal; if it throws, the provider stays in both tables.
            monetizationProvider.destroy();

            Enumeration keys = MonetizationProfile.MONETIZATION_PROVIDERS.keys();

            while(keys.hasMoreElements()) {

                try {

                    String key = (String)keys.nextElement();

                    if(MonetizationProfile.MONETIZATION_PROVIDERS.get(key) == monetizationProvider) {

                        MonetizationProfile.MONETIZATION_PROVIDERS.remove(key);

                        // Stops at the first key holding this provider, so the enumeration is not
                        // used after the table changes; a provider registered under two types
                        // keeps its other entry.
                        break;

                    }

                } catch(final Throwable e) {

                    e.printStackTrace();
                    continue;

                }

            }

            keys = MonetizationProfile.DEMO_MONETIZATION_PROVIDERS.keys();

            while(keys.hasMoreElements()) {

                try {

                    String key = (String)keys.nextElement();

                    if(MonetizationProfile.DEMO_MONETIZATION_PROVIDERS.get(key) == monetizationProvider) {

                        MonetizationProfile.DEMO_MONETIZATION_PROVIDERS.remove(key);

                        break;

                    }

                } catch(final Throwable e) {

                    e.printStackTrace();

                }

            }

        } catch(Exception ex) {

        }

    }

    /**
     * Returns null for a type that was never registered or was unregistered.
     */
    static final MonetizationProvider getMonetizationProvider(int providerType) {

        return (MonetizationProvider)MonetizationProfile.MONETIZATION_PROVIDERS.get("" + providerType);

    }

    private boolean purchaseProductProc(int purchStub, boolean spend, String payload) {

        synchronized(MonetizationProfile.SYNCH_purchaseProduct) {

            boolean result = false;

            boolean forUnlock = purchStub == MonetizationProfile.PRODUCT_STUB_DEMO_UNLOCK;

            // Demo unlocks choose from the demo table; other products from the main table,
            // filtered by earner status and product support.
            MonetizationProvider[] providers = forUnlock ? MonetizationProfile.getDemoMonetizationProviders() :
                MonetizationProfile.getMonetizationProviders(purchStub, spend)
            ;

            // Negative products other than the demo unlock are refused, as is a request with no
            // matching provider.
            if((purchStub < 0 && !forUnlock) || providers == null || providers.length < 1) {

                return false;

            }

            // Purchases, but not earnings or demo unlocks, must be accepted by the subclass first.
            if(!spend && !forUnlock && !canApplyProduct(purchStub)) {

                return false;

            }

            String pTitle = null;
            String pMessage;

            MonetizationProvider provider = null;

            // With several providers the user picks one by name; the dialog's result indexes the
            // providers array, and any value outside 0..length-1 leaves provider null, so nothing
            // starts and false is returned without a message.
            if(providers.length > 1) {

                int qty = providers.length;

                String[] itemz = new String[qty];

                for(int i = 0; i < qty; ++i) {

                    itemz[i] = providers[i].getName();

                }

                int choise = Utils.getUserChoise(Strings.getSplittedProperty(Strings.TXT_SELECT_BILLING_TYPE), null, itemz, Strings.getSplittedProperty(Strings.TXT_OK), Strings.getSplittedProperty(Strings.TXT_CANCEL));

                provider = choise >-1 && choise < providers.length ? providers[choise] : null;

            } else {

                provider = providers[0];

            }

            pMessage = null;

            if(provider != null) {

                WindowController waitScreen = null;

                try {

                    // A progress dialog is shown only for non-unlock requests when the wait-screen
                    // property is true; finally hides it even if start throws.
                    if(forUnlock || !Strings.getProperty(MonetizationProvider.WAIT_SCREEN_PRP, false)) {

                        waitScreen = null;

                    } else {

                        waitScreen = Utils.showProgressDialog();

                    }

                    // Purchases are tracked as unconfirmed before the transaction starts; earnings
                    // are not tracked.
                    if(!spend) {

                        ProductDetails details = provider.getProductDetails(purchStub);

                        // The provider type is looked up in the table the provider came from, so a
                        // demo-only provider still gets its type number; -1 when not found.
                        MonetizationProfile.trackPurchase(forUnlock ? MonetizationProfile.getDemoMonetizationProviderType(provider) : MonetizationProfile.getMonetizationProviderType(provider), purchStub, details, false);

                    }

                    // start receives this profile as YourCraftProfile; its boolean becomes the
                    // method's result, meaning the transaction was launched, not completed.
                    result = provider.start(purchStub, (YourCraftProfile)this, payload);

                    pMessage = provider.getMessage();

                } catch(Exception e) {

                    // An exception from the provider replaces its message with the localized error
                    // text and a fixed code; result stays false unless start had already returned
                    // true.
                    pMessage = Strings.getSplittedProperty(Strings.TXT_ERROR) + ": " + 188;

                } finally {

                    Utils.hideProgressDialog(waitScreen);

                }

            }

            // Demo unlocks show a short message; other requests show a dialog titled with the
            // provider name.
            if(pMessage != null) {

                if(forUnlock) {

                    Utils.showShortMessage(pMessage, true);

                } else {

                    Utils.showMessage(provider != null ? provider.getName() : pTitle, pMessage, Strings.getSplittedProperty(Strings.TXT_OK));

                }

            }

            return result;

        }

    }

    /**
     * spend true selects earners and false selects non-earners; PRODUCT_STUB_ANY skips the
     * per-product check. With one earner and two sellers, (PRODUCT_STUB_ANY, false) returns the
     * two sellers.
     */
    private static MonetizationProvider[] getMonetizationProviders(int purchStub, boolean spend) {

        Vector providers = new Vector();

        Enumeration e = MonetizationProfile.MONETIZATION_PROVIDERS.elements();

        while(e.hasMoreElements()) {

            MonetizationProvider p = (MonetizationProvider)e.nextElement();

            boolean sp = spend && p.isEarner() || !spend && !p.isEarner();

            if(sp && (purchStub == MonetizationProfile.PRODUCT_STUB_ANY || p.isProductSupported(purchStub))) {

                providers.addElement(p);

            }

        }

        int qty = providers.size();

        MonetizationProvider[] result = new MonetizationProvider[qty];

        for(int i = 0; i < qty; ++i) {

            result[i] = (MonetizationProvider)providers.elementAt(i);

        }

        return result;

    }

    /**
     * Reverse lookup by identity; returns the first matching key parsed as an int, or -1 when the
     * provider, or null, is not in the table.
     */
    private static int getMonetizationProviderType(MonetizationProvider provider) {

        Enumeration e = MonetizationProfile.MONETIZATION_PROVIDERS.keys();

        while(e.hasMoreElements()) {

            String key = (String)e.nextElement();

            if(MonetizationProfile.MONETIZATION_PROVIDERS.get(key) == provider) {

                return Utils.str2int(key, -1);

            }

        }

        return -1;

    }

    /**
     * Same reverse lookup over the demo table.
     */
    private static int getDemoMonetizationProviderType(MonetizationProvider provider) {

        Enumeration e = MonetizationProfile.DEMO_MONETIZATION_PROVIDERS.keys();

        while(e.hasMoreElements()) {

            String key = (String)e.nextElement();

            if(MonetizationProfile.DEMO_MONETIZATION_PROVIDERS.get(key) == provider) {

                return Utils.str2int(key, -1);

            }

        }

        return -1;

    }

    static final void initMonetizationProfile() {

        // Clears the promotion id without clearing PROMOTION_INFO, so the next setPromotionResID
        // call with any non-null id starts a download.
        MonetizationProfile.promotionResID = null;

        // Reads the pending results queue from storage, once per process.
        MonetizationProfile.loadPurchases();

        // With the random-offer property, only one earner provider is kept: for three earners and
        // rnd 1, those at positions 0 and 2 are destroyed and unregistered. Non-earners are
        // untouched.
        if(Strings.getProperty("lib.random_offer", false)) {

            MonetizationProvider[] providers = MonetizationProfile.getMonetizationProviders(-1, true);

            if(providers != null && providers.length > 1) {

                int rnd = Utils.getRandomInt(0, providers.length - 1);

                for(int i = 0; i < providers.length; ++i) {

                    if(i != rnd) {

                        MonetizationProfile.unregisterMonetizationProvider(providers[i]);

                    }

                }

            }

        }

    }

    static final void updatePurchaserProfile() {

        // Product details go out before queued results, and both wait until the library is active
        // and loaded; otherwise they stay held for a later call.
        if(MonetizationProfile.htPRODUCTS_DETAILS.size() > 0 && HCLib.isActive() && HCLib.isLoaded()) {

            MonetizationProfile.dispatchProductsDetails();

        }

        if(MonetizationProfile.vPURCHASES.size() > 0 && HCLib.isActive() && HCLib.isLoaded()) {

            MonetizationProfile.dispatch();

        }

    }

    static final void destroyPurchaserProfile() {

        // Tracks destroyed providers so one registered in both tables is destroyed once. The
        // tables themselves are not cleared.
        Vector done = new Vector();

        Enumeration e = MonetizationProfile.MONETIZATION_PROVIDERS.elements();

        while(e.hasMoreElements()) {

            try {

                MonetizationProvider p = (MonetizationProvider)e.nextElement();

                p.destroy();
                done.addElement(p);

            } catch(final Throwable t) {

                t.printStackTrace();

            }

        }

        e = MonetizationProfile.DEMO_MONETIZATION_PROVIDERS.elements();

        while(e.hasMoreElements()) {

            try {

                MonetizationProvider p = (MonetizationProvider)e.nextElement();

                if(!done.contains(p)) {

                    p.destroy();

                }

            } catch(final Throwable t) {

                t.printStackTrace();

            }

        }

    }

    /**
     * Runs under PURCHASE_STATE_SYNCH so the count update, callback and save form one step.
     */
    final void onPurchaseStateChangedProc(int purchStub, int extra, int state, int providerType) {

        synchronized(MonetizationProfile.PURCHASE_STATE_SYNCH) {

            int q = getSecurePurchasedQty(purchStub);

            // Only PURCHASED raises and only REFUNDED lowers the count, floored at 0: a count of 0
            // that is refunded stays 0. RESTORED and other states rewrite the same value.
            if(state == 0) {

                ++q;

            } else if(state == 2) {

                --q;

                q = Math.max(q, 0);

            }

            setSecurePurchasedQty(purchStub, q);

            MonetizationProfile providerOwner = this;

            try {

                // The profile is saved in finally even if the subclass callback throws; the
                // exception then reaches dispatch.
                providerOwner.onPurchaseStateChanged(purchStub, extra, state, providerType);

            } finally {

                providerOwner.save();

            }

        }

    }

    final void onEarnStateChangedProc(int earnID, int extra, int state, int providerType) {

        MonetizationProfile providerOwner = this;

        try {

            // Saved even when the earning callback throws.
            providerOwner.onEarnStateChanged(earnID, extra, state, providerType);

        } finally {

            providerOwner.save();

        }

    }

    /**
    Stores the purchased quantity XOR-masked.
    @hide
    */
    final void setSecurePurchasedQty(int productID, int qtyBought) {

        // The property holds the masked value; getSecurePurchasedQty applies the same XOR to
        // recover the count.
        synchronized(MonetizationProfile.PURCHASE_STATE_SYNCH) {

            setPermanentProperty(PRODUCT_PURCHASED_PROP_PREF + productID, qtyBought ^ PRODUCT_PURCHASED_MEM_XOR, false);

        }

    }

    /**
    @hide
    */
    final int getSecurePurchasedQty(int productID) {

        synchronized(MonetizationProfile.PURCHASE_STATE_SYNCH) {

            // A missing property returns the mask itself, which XORs to 0.
            return getPermanentProperty(PRODUCT_PURCHASED_PROP_PREF + productID, PRODUCT_PURCHASED_MEM_XOR) ^ PRODUCT_PURCHASED_MEM_XOR;

        }

    }

    int[] getAllStoredProductPurchases() {

        synchronized(MonetizationProfile.PURCHASE_STATE_SYNCH) {

            Vector keys = selectProps("", null);

            int qty = keys.size();

            int[] result = new int[qty];

            for(int i = 0; i < qty; ++i) {

                result[i] = Utils.str2int(((String)keys.elementAt(i)).substring(18), 0);

            }

            return result;

        }

    }

    static final void addPurchaseProduct(int state, int purchStub, int extra, int userID, int providerType, int errorType) {

        synchronized(MonetizationProfile.vPURCHASES) {

            // Successful results are tracked as confirmed unless the provider is a registered
            // earner; an unregistered provider type is tracked too, with null details and type -1.
            if(state == 0) {

                MonetizationProvider provider = MonetizationProfile.getMonetizationProvider(providerType);

                if(provider == null ? true : !provider.isEarner()) {

                    ProductDetails details = provider == null ? null : provider.getProductDetails(purchStub);

                    MonetizationProfile.trackPurchase(purchStub == MonetizationProfile.PRODUCT_STUB_DEMO_UNLOCK ? MonetizationProfile.getDemoMonetizationProviderType(provider) : MonetizationProfile.getMonetizationProviderType(provider), purchStub, details, true);

                }

            }

            // Ordinary results are queued; demo-unlock results bypass the queue and update the
            // library state directly.
            if(purchStub != MonetizationProfile.PRODUCT_STUB_DEMO_UNLOCK) {

                // Loading first keeps records stored by an earlier run from being overwritten when
                // the queue is saved below.
                if(!MonetizationProfile.bLoaded) {

                    MonetizationProfile.loadPurchases();

                }

                // Record layout follows the P_IND_ indexes; errorType, state, extra and purchStub
                // share ints through pack2, so each must fit 16 signed bits to come back
                // unchanged.
                int[] params = new int[]{

                    pack2(errorType, state),
                    pack2(extra, purchStub),
                    userID,
                    providerType

                };

                Object[] data = new Object[4];

                for(int i = 0; i < params.length; ++i) {

                    data[i] = new XInt(params[i]);

                }

                // Saved at once so a result received before dispatch runs survives a restart.
                MonetizationProfile.vPURCHASES.addElement(data);
                MonetizationProfile.savePurchases();

            } else {

                // State 0 maps to "true", 2 to "false", and others to the state number with the
                // error type appended after a slash when non-negative: state 3 with error 7 gives
                // "3/7", state 1 with error -1 gives "1".
                HCLib.demoUnlockSetState(state == 0 ? "true" : state == 2 ? "false" : "" + state + (errorType >= 0 ? "/" + errorType : ""));

                Thread.yield();

            }

        }

    }

    static final void setProductsDetails(ProductDetails[] products, int providerType) {

        synchronized(MonetizationProfile.htPRODUCTS_DETAILS) {

            if(products != null) {

                // null arrays are ignored; a newer array for the same provider type replaces the
                // held one.
                MonetizationProfile.htPRODUCTS_DETAILS.put(new Integer(providerType), products);

            }

        }

    }

    private static final void savePurchases() {

        synchronized(MonetizationProfile.vPURCHASES) {

            try {

                Object[] data;
                XInt[] x;

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStreamEx dos = new DataOutputStreamEx(baos);

                // Format: record count, then every record's values written as XInt in slot order.
                dos.writeInt(MonetizationProfile.vPURCHASES.size());

                for(int i = 0; i < MonetizationProfile.vPURCHASES.size(); ++i) {

                    data = (Object[])MonetizationProfile.vPURCHASES.elementAt(i);

                    x = new XInt[data.length];

                    for(int j = 0; j < x.length; ++j) {

                        dos.writeXInt(x[j] = (XInt)data[j]);

                    }

                }

                Utils.closeOutputStream(dos);

                // Failures are swallowed, so storage may lag behind memory until the next
                // successful save.
                Utils.saveData(HCLib.getRSName() + MonetizationProfile.DISPATCH_RMS_NAME_SUFFIX, baos.toByteArray());

            } catch(Exception e) {

                //do nothing

            }

        }

    }

    private static final void loadPurchases() {

        synchronized(MonetizationProfile.vPURCHASES) {

            if(MonetizationProfile.bLoaded) {

                return;

            }

            // Marked loaded before reading, so a missing or unreadable store is not retried.
            MonetizationProfile.bLoaded = true;

            try {

                XInt[] x;

                DataInputStreamEx dis = Utils.loadData(HCLib.getRSName() + MonetizationProfile.DISPATCH_RMS_NAME_SUFFIX);

                // Cleared only after the store opened; a read failure partway keeps the records
                // read so far.
                MonetizationProfile.vPURCHASES.removeAllElements();

                int qty = dis.readInt();

                for(int i = 0; i < qty; ++i) {

                    // Each record is read as four XInt values, matching addPurchaseProduct's
                    // layout; an XInt[] is an Object[], so dispatch's cast works for both loaded
                    // and newly added records.
                    x = new XInt[4];

                    for(int j = 0; j < x.length; ++j) {

                        x[j] = dis.readXInt();

                    }

                    MonetizationProfile.vPURCHASES.addElement(x);

                }

                Utils.closeInputStream(dis);

            } catch(Exception e) {

                //do nothing

            }

        }

    }

    private static final void downloadPromotion() {

        // Off platform 1 or with no resource id, nothing is fetched.
        if(HCLib.getPlatform() == 1) {

            if(MonetizationProfile.promotionResID != null) {

                new Thread() {

                    @Override
                    public void run() {

                        try {

                            // Reads the id at run time and passes that copy to the parser, which
                            // keeps only images tagged with it.
                            String res_id = MonetizationProfile.promotionResID;

                            if(res_id != null) {

                                String url = Strings.getProperty("", new String(MonetizationProfile.DEFAULT_PROMOTION_URL));

                                int lang_id = Strings.getActiveLocalizationIndex();

                                // The language is empty when no localization is active.
                                String language = lang_id >= 0 ? Strings.getLocalizationsShort()[lang_id] : "";

                                YourCraftProfile profile = ProfileManager.getActiveProfile();
                                // Account id -1 means no active profile, and the user id value is
                                // then left empty.
                                int user_id = profile != null ? profile.getAccountID() : -1;

                                // Placeholders and values are paired by index; the values cover
                                // port, product and provider ids, app id, language, API version,
                                // URL-encoded device id, account id and app version.
                                url = Utils.stringReplace(url, new String[] {

                                    "[port]", "[prod]", "[prov]", "", "", "[api_v]", "[did]", "[uid]", ""

                                }, new String[] {

                                    "" + HCLib.getPortID(),
                                    "" + HCLib.getProductID(),
                                    "" + HCLib.getProviderID(),
                                    "" + HCLib.getAppID(),
                                    language,
                                    "" + PROMOTION_INFO_API_VERSION,
                                    YourCraftProfile.getUrlEncodedDeviceID(),
                                    user_id >= 0 ? "" + user_id : "",
                                    "" + HCLib.getAppVersion()

                                });

                                // If the request throws or returns nothing, previous promotion
                                // data is left as it was.
                                byte[] xmlFile = Utils.httpRequest(url, "GET", null);

                                MonetizationProfile.parsePromotionXML(xmlFile, res_id);

                            }

                        } catch(final Throwable t) {

                            //do nothing

                        }

                    }

                }.start();

                Thread.yield();

            }

        }

    }

    /**
     * Synchronized on the class, so two downloads can't interleave their parses; the class monitor
     * stays held while images load.
     */
    private static final synchronized void parsePromotionXML(byte[] xmlFile, String res_id) {

        if(
            HCLib.getPlatform() == 1 &&
            xmlFile != null && xmlFile.length > 0 && res_id != null
        ) {

            // Previous items are discarded before parsing; an exception midway leaves only the
            // items completed so far.
            MonetizationProfile.PROMOTION_INFO.clear();

            try {

                String name;
                KXmlParser parser = new KXmlParser();

                parser.setInput(new ByteArrayInputStream(xmlFile), null);

                YourCraftProfile.PromotionInfo pinfo = null;
                Hashtable images = new Hashtable();
                AsyncImage aimage = null;

                int pindex = -1;
                String tmp;

                while(true) {

                    int eventType = parser.next();

                    if(eventType == XmlPullParser.END_DOCUMENT) {

                        break;

                    }

                    name = parser.getName();

                    if(eventType == XmlPullParser.START_TAG) {

                        if("items".equals(name)) {

                            //do nothing...

                        } else if("item".equals(name)) {

                            // A missing or non-numeric index becomes -1 and the item is later
                            // dropped.
                            pindex = Utils.str2int(parser.getAttributeValue(null, ""), -1);
                            pinfo = new YourCraftProfile.PromotionInfo();

                        } else if("text".equals(name)) {

                            pinfo.text = parser.nextText();

                        } else if("resources".equals(name)) {

                            //do nothing...

                        } else if("img".equals(name)) {

                            tmp = parser.getAttributeValue(null, "url");

                            String resID = parser.getAttributeValue(null, "res-id");
                            String cache = parser.getAttributeValue(null, "cache");

                            // Only img elements with a url longer than one character and a res-id
                            // equal to the requested id are used; images are shared by url and
                            // cache value, so each picture is created once per parse.
                            if(tmp != null && tmp.length() > 1 && res_id.equals(resID)) {

                                String key = tmp + "-" + cache;

                                if((aimage = (AsyncImage)images.get(key)) == null) {

                                    images.put(key, aimage = new AsyncImage(tmp, 0, 0, cache));

                                }

                            }

                        } else if("promo-actions".equals(name)) {

                            //do nothing...

                        }

                    } else if(eventType == XmlPullParser.END_TAG) {

                        if("item".equals(name)) {

                            if(pinfo != null && pindex >= 0) {

                                if(aimage != null) {

                                    // Loading starts if needed and waitLoad then blocks, so each
                                    // item gets its image before it is stored.
                                    if(!aimage.isReady()) {

                                        aimage.load();

                                    }

                                    pinfo.image = aimage.waitLoad();

                                }

                                MonetizationProfile.PROMOTION_INFO.put("" + pindex, pinfo);

                            }

                            // Reset so a later item never inherits this item's index or text.
                            pindex = -1;
                            pinfo = null;

                        }

                    }

                }

                parser = null;

            } catch(Exception e) {

                //do nothing...

            }

        }

    }

    private static final void dispatch() {

        // DISPATCH_SYNCH lets only one caller drain the queue; each record is taken from the head
        // and removed only after it is handled.
        synchronized(MonetizationProfile.DISPATCH_SYNCH) {

            // The loop ends when the queue is empty or the library or active profile becomes
            // unavailable, leaving remaining records for a later call.
            while(

                HCLib.isActive() && HCLib.isLoaded() &&
                ProfileManager.getActiveProfile() != null
            ) {

                Object[] data;

                synchronized(MonetizationProfile.vPURCHASES) {

                    // Peeks rather than removes, so a record stays queued until its profile
                    // callback and save have run.
                    data = MonetizationProfile.vPURCHASES.size() > 0 ? (Object[])MonetizationProfile.vPURCHASES.elementAt(0) : null;

                }

                if(data == null) {

                    break;

                }

                int[] params = new int[data.length];

                for(int i = 0; i < data.length; ++i) {

                    params[i] = ((XInt)data[i]).get();

                }

                // An unregistered provider type yields null, and such records are discarded below
                // without any callback.
                MonetizationProvider provider = MonetizationProfile.getMonetizationProvider(params[P_IND_BILLING_TYPE]);

                boolean earning = provider == null ? false : provider.isEarner();

                // Reverses pack2: the state slot holds the error code high and the state low; the
                // product slot holds extra high and the product number low.
                int[] stateParams = unpack2(params[P_IND_STATE]);

                int errorCode = stateParams[0];
                int state = stateParams[1];

                int[] productParams = unpack2(params[P_IND_PRODUCT]);

                int extra = productParams[0];
                int purchStub = productParams[1];

                // An error message is prepared for unsuccessful states other than user
                // cancellation when the error code is non-negative and the show-errors property
                // allows it; state 3 with code 7 gives the provider name, a colon, the error text
                // and 7.
                String sysMsg =

                    !MonetizationProfile.isStateSuccessful(state) &&
                    state != MonetizationProfile.MONETIZATION_STATE_USER_CANCELED &&
                    errorCode >= 0 &&
                    Strings.getProperty(MonetizationProvider.SHOW_ERRORS_PRP, true)

                ?

                    MonetizationProfile.makeStatusMessage(params[P_IND_BILLING_TYPE], Strings.getProperty(Strings.TXT_ERROR) + " " + errorCode) :
                    null

                ;

                // Successful results for negative product numbers have nothing to apply and are
                // dropped.
                if((purchStub < 0 && MonetizationProfile.isStateSuccessful(state)) || provider == null) {

                    synchronized(MonetizationProfile.vPURCHASES) {

                        MonetizationProfile.vPURCHASES.removeElement(data);
                        MonetizationProfile.savePurchases();

                    }

                } else {

                    // Chooses the receiving profile from the state and product number.
                    YourCraftProfile buyerProfile = MonetizationProfile.findBuyerProfile(state, purchStub, params[P_IND_PROFILE]);

                    if(buyerProfile != null) {

                        if(MonetizationProfile.isStateSuccessful(state)) {

                            if(Strings.getProperty(MonetizationProvider.SHOW_SUCCESS_PRP, true)) {

                                // A success message replaces any error text when the show-success
                                // property is on.
                                sysMsg = MonetizationProfile.makeStatusMessage(params[P_IND_BILLING_TYPE], Strings.getProperty(earning ? "" : Strings.TXT_PURCHASE_SUCCESS));

                            }

                        }

                        // Earner results go to the earning callback; others update the stored
                        // count first.
                        if(earning) {

                            buyerProfile.onEarnStateChangedProc(purchStub, extra, state, params[P_IND_BILLING_TYPE]);

                        } else {

                            buyerProfile.onPurchaseStateChangedProc(purchStub, extra, state, params[P_IND_BILLING_TYPE]);

                        }

                        synchronized(MonetizationProfile.vPURCHASES) {

                            MonetizationProfile.vPURCHASES.removeElement(data);
                            MonetizationProfile.savePurchases();

                        }

                        // When the result went to a non-active profile, the reference is dropped
                        // and a garbage collection requested.
                        if(buyerProfile != ProfileManager.getActiveProfile()) {

                            buyerProfile = null;
                            Utils.gc();

                        }

                    }

                }

                // Messages are shown only when CHEAT is set.
                if(sysMsg != null && MonetizationProfile.CHEAT) {

                    Utils.showShortMessage(sysMsg, false);

                }

            }

        }

    }

    private static final void dispatchProductsDetails() {

        synchronized(MonetizationProfile.htPRODUCTS_DETAILS) {

            YourCraftProfile profile = ProfileManager.getActiveProfile();

            // Details are delivered to the active profile and then all cleared; if the library is
            // not ready or no profile is active, they stay for a later call.
            if(HCLib.isActive() && HCLib.isLoaded() && profile != null) {

                Enumeration e = MonetizationProfile.htPRODUCTS_DETAILS.keys();

                while(e.hasMoreElements()) {

                    try {

                        Integer providerType = (Integer)e.nextElement();

                        // An exception from one provider's callback is logged and the rest are
                        // still delivered; that provider's details are cleared with the others.
                        profile.onGotProductsDetails((ProductDetails[])MonetizationProfile.htPRODUCTS_DETAILS.get(providerType), providerType.intValue());

                    } catch(Exception ex) {

                        ex.printStackTrace();

                    }

                }

                MonetizationProfile.htPRODUCTS_DETAILS.clear();

            }

        }

    }

    private static final String makeStatusMessage(int billingType, String txt) {

        String result = null;

        try {

            MonetizationProvider provider = MonetizationProfile.getMonetizationProvider(billingType);

            String title = provider == null ?

                null : provider.getName()
            ;

            // Prefixes the provider name and a colon when the name is non-empty, e.g. "Shop: Error
            // 7"; unknown types give the text alone.
            result = (title == null ? "" : (title.length() > 0 ? title + ": " : "")) + txt;

        } catch(Exception e) {

            e.printStackTrace();

        }

        return result;

    }

    /**
     * Runs under the profile list's monitor; returns null only when no profile is active.
     */
    private static final YourCraftProfile findBuyerProfile(int state, int purchStub, int user_id) {

        synchronized(ProfileManager.PROFILES) {

            YourCraftProfile buyerProfile = null;
            YourCraftProfile activeProfile = (buyerProfile = ProfileManager.getActiveProfile()) == null ? null : buyerProfile;

            if(activeProfile == null) {

                return null;

            }

            // Holds true for successful states despite its name; unsuccessful results always go to
            // the active profile.
            boolean canceled = MonetizationProfile.isStateSuccessful(state);

            // A successful result goes to the active profile if it accepts the product; otherwise
            // to the first stored profile that accepts it, else to the active profile anyway.
            if(!canceled || activeProfile.canApplyProduct(purchStub)) {

                buyerProfile = activeProfile;

            } else {

                buyerProfile = null;

                // Other profiles are scanned only when more than one exists; ids that don't parse
                // or don't load are skipped.
                if(ProfileManager.getProfileQty() > 1) {

                    String[] sRMSIDz = ProfileManager.getProfileRMSIDs();

                    for(int i = 0; i < sRMSIDz.length; ++i) {

                        YourCraftProfile p = ProfileManager.getProfileByRMSID(Utils.str2int(sRMSIDz[i], -1));

                        if(p != null) {

                            if(!canceled || p.canApplyProduct(purchStub)) {

                                buyerProfile = p;

                                break;

                            }

                        }

                    }

                }

            }

            return buyerProfile != null ? buyerProfile : activeProfile;

        }

    }

    private static final void trackPurchase(int providerType, int purchStub, ProductDetails details, boolean confirmed) {

        // Types without a case, such as 0 or 100, become unknown_ plus the number, e.g.
        // unknown_100; the FAKE type is never tracked.
        String providerID = "unknown_" + providerType;

        switch(providerType) {

            case MonetizationProfile.MONETIZATION_TYPE_SMS: {

                providerID = "sms";

                break;

            }

            case MonetizationProfile.MONETIZATION_TYPE_FORTUMO: {

                providerID = "fortumo";

                break;

            }

            case MonetizationProfile.MONETIZATION_TYPE_ANDROID_MARKET: {

                providerID = "play";

                break;

            }

            case MonetizationProfile.MONETIZATION_TYPE_SAMSUNG_APPS: {

                providerID = "sapps";

                break;

            }

            case MonetizationProfile.MONETIZATION_TYPE_AMAZON_APPSTORE: {

                providerID = "amazon";

                break;

            }

            case MonetizationProfile.MONETIZATION_TYPE_WEB_PAYMENT: {

                providerID = "webpayment";

                break;

            }

            case MonetizationProfile.MONETIZATION_TYPE_NOKIA: {

                providerID = "anokia";

                break;

            }

            case MonetizationProfile.MONETIZATION_TYPE_FAKE: {

                return;

            }

        }

        String price = details == null ? "" : (details.price != null ? details.price : "");

        // Commas in the price become dots, so "1,99" becomes "1.99"; missing details or price give
        // an empty price.
        price = price.replace(",", ".");

        // The payload is provider id, product number and price joined by commas, e.g. sms,42,1.99
        // for type 1.
        Utils.track(new String(confirmed ? new byte[] {} : new byte[] {}), providerID + "," + purchStub + "," + price);

    }

}
