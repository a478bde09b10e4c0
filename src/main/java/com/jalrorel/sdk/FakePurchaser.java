/*
 * Simulates a purchase of a supported product: start records the product ID and launches a thread
 * whose run shows a progress dialog while MonetizationProfile records the purchase, then clears
 * the current product.
 */
package com.jalrorel.sdk;

import com.jalrorel.sdk.gui.WindowController;

class FakePurchaser extends MonetizationProvider.BasePurchaser implements Runnable {
    
    /**
     * Property name from which the base class reads the product list and, with the _DMO suffix,
     * the demo product.
     */
    private static final String PRP_PRODUCTS = "FAKPRDCTS";

    private int iCurrentProductID = -1;

    public void init() {
        super.parseProducts(PRP_PRODUCTS);
        super.parseDemoProduct(PRP_PRODUCTS + "_DMO");
    }

    public String getName() {
        return "Fake";
    }

    public synchronized boolean start(int libProductID, YourCraftProfile prof, String custom) {
        if (isProductSupported(libProductID)) {
            while (this.iCurrentProductID != -1) {
                Utils.sleep(5);
            }
            this.iCurrentProductID = libProductID;

            new Thread(this).start();
            return true;
        } else {
            return false;
        }
    }

    public synchronized void run() {
        WindowController dlg = null;
        try {
            dlg = Utils.showProgressDialog();
            MonetizationProfile.addPurchaseProduct(0, this.iCurrentProductID, -1, -1, 5, -1);
        } finally {
            Utils.hideProgressDialog(dlg);
            // Reset in finally so the current product is cleared even if recording the purchase
            // throws.
            this.iCurrentProductID = -1;
        }
    }

    public void destroy() {
    }
}
