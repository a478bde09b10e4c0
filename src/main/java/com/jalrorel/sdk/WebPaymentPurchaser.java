/*
 * Sells products through a web payment flow: start launches a Transaction thread that shows the
 * downloaded price for confirmation, asks the server to open a transaction, stores it in a
 * persisted active list and opens the returned payment URL in a browser. A TransactionProcessor
 * thread later polls the server for each stored transaction, backing off between rounds, and
 * records confirmed purchases in MonetizationProfile before removing them. The active list is the
 * shared state, and every add or remove is written to storage at once. An activity event with code
 * 3 starts or hurries a polling round. init must run first so products are parsed, stored
 * transactions loaded and prices fetched.
 */
package com.jalrorel.sdk;

import com.jalrorel.sdk.gui.WindowController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.AndroidUtils;

import org.kxml2.io.KXmlParser;

class WebPaymentPurchaser extends MonetizationProvider.BasePurchaser implements Runnable {
    private static final long CONFIRM_MAX_SLEEP_SEC = 300;
    private static final long CONFIRM_MIN_SLEEP_SEC = 4;
    private static final long CONFIRM_SLEEP_MULTIPLIER = 2;
    /**
     * Error codes the server can send; confirmTransaction compares against the value 2 directly
     * and does not record a failed purchase for it.
     */
    private static final int ERROR_CODE_INTERNAL_SERVER_ERROR = 0;
    private static final int ERROR_CODE_INVALID_PARAMS = 1;
    private static final int ERROR_CODE_TRANSACTION_EXPIRED = 2;
    private static final String PRP_PRODUCTS = "WBPYMNTPRDCTS";
    /**
     * Storage name under which save and load keep the serialized active transaction list.
     */
    private static final String RMS_NAME;
    /**
     * Byte strings appended to a transaction ID before MD5 hashing: this one for the expected
     * confirmation value, the next for the signature sent in the URL.
     */
    private static final byte[] _yes_;
    private static final byte[] _check_;
    /**
     * Held by TransactionProcessor.run for its whole life, so at most one processor polls at a
     * time even if a second one gets created.
     */
    private static final Object transactionProcessor_SYNC;
    private final AndroidUtils.ActivityEventListener activityEventListener;
    /**
     * Transactions opened on the server but not yet confirmed; guarded by locking the list itself
     * and mirrored to storage by save.
     */
    private final Vector<Transaction> ACTIVE_TRANSACTIONS = new Vector<>();
    /**
     * Purchase being opened by start; while non-null, start refuses new purchases, and
     * initTransaction's finally block clears it.
     */
    private Transaction currentTransaction = null;
    private TransactionProcessor activeTransactionsProcessor = null;
    /**
     * Server product ID mapped to the display price string filled by downloadPrice.
     */
    private final Hashtable<Integer, String> PRICE = new Hashtable<>();
    private WindowController progressDialog = null;
    private static final String URL_INIT_TRANSACTION;
    private static final String URL_CONFIRM_TRANSACTION;
    private static final String URL_GET_PRICE;

    static {
        // Builds the constant strings from byte arrays with the platform default charset; the URL
        // templates are later filled in by Transaction.prepareURL through bracketed tokens.
        byte[] bArr = {87, 66, 80, 89, 77, 78, 84, 65, 67, 84, 84, 82, 78, 83};
        RMS_NAME = new String(bArr);
        byte[] bArr2 = {35, 121, 101, 115, 35};
        _yes_ = bArr2;
        byte[] bArr3 = {35, 99, 104, 101, 99, 107, 35};
        _check_ = bArr3;
        byte[] bArr4 = {104, 116, 116, 112, 58, 47, 47, 98, 46, 104, 101, 114, 111, 99, 114, 97, 102, 116, 46, 99, 111, 109, 47, 101, 120, 116, 112, 97, 121, 47, 105, 110, 103, 97, 109, 101, 47, 98, 101, 103, 105, 110, 95, 116, 114, 97, 110, 115, 97, 99, 116, 105, 111, 110, 47, 63, 112, 108, 97, 116, 102, 111, 114, 109, 61, 91, 112, 108, 116, 102, 93, 38, 103, 97, 109, 101, 61, 91, 103, 105, 100, 93, 38, 105, 116, 101, 109, 61, 91, 112, 114, 100, 99, 116, 95, 105, 100, 93, 38, 112, 114, 111, 100, 61, 91, 112, 114, 111, 100, 93, 38, 112, 111, 114, 116, 61, 91, 112, 111, 114, 116, 93, 38, 112, 114, 111, 118, 61, 91, 112, 114, 111, 118, 93, 38, 118, 101, 114, 61, 91, 118, 101, 114, 93, 38, 99, 111, 117, 110, 116, 114, 121, 61, 91, 99, 111, 117, 110, 116, 114, 121, 93, 38, 100, 101, 118, 105, 99, 101, 61, 91, 100, 101, 118, 105, 99, 101, 93, 38, 101, 109, 97, 105, 108, 61, 91, 101, 109, 97, 105, 108, 93};
        URL_INIT_TRANSACTION = new String(bArr4);
        URL_CONFIRM_TRANSACTION = new String(new byte[]{104, 116, 116, 112, 58, 47, 47, 98, 46, 104, 101, 114, 111, 99, 114, 97, 102, 116, 46, 99, 111, 109, 47, 101, 120, 116, 112, 97, 121, 47, 105, 110, 103, 97, 109, 101, 47, 99, 104, 101, 99, 107, 95, 116, 114, 97, 110, 115, 97, 99, 116, 105, 111, 110, 47, 63, 116, 61, 91, 116, 93, 38, 115, 61, 91, 115, 93});
        URL_GET_PRICE = new String(new byte[]{104, 116, 116, 112, 58, 47, 47, 98, 46, 104, 101, 114, 111, 99, 114, 97, 102, 116, 46, 99, 111, 109, 47, 101, 120, 116, 112, 97, 121, 47, 105, 110, 103, 97, 109, 101, 47, 112, 114, 105, 99, 101, 47, 63, 103, 97, 109, 101, 61, 91, 103, 105, 100, 93, 38, 112, 114, 111, 118, 61, 91, 112, 114, 111, 118, 93, 38, 99, 111, 117, 110, 116, 114, 121, 61, 91, 99, 111, 117, 110, 116, 114, 121, 93});
        transactionProcessor_SYNC = new Object();
    }

    WebPaymentPurchaser() {
        AndroidUtils.ActivityEventListener activityEventListener;
        activityEventListener = new AndroidUtils.ActivityEventListener() {
            @Override
            public void onActivityEvent(int event) {
                // Only event code 3 has an effect: it starts a processor or shortens the running
                // one's wait.
                switch (event) {
                    case 3:
                        WebPaymentPurchaser.this.processActiveTransactions();
                        return;
                    default:
                        return;
                }
            }
        };
        this.activityEventListener = activityEventListener;
    }

    @Override
    public void init() {
        // Nothing happens without internet. Both parse calls always run, because they are
        // evaluated before the check, so products and demoProduct are each validated.
        if (HCLib.isInternetEnabled()) {
            boolean bSP2 = parseProducts(PRP_PRODUCTS);
            boolean bDP = parseDemoProduct("WBPYMNTPRDCTS_DMO");
            if (bSP2 || bDP) {
                load();
                downloadPriceAsync();
                processActiveTransactions();
            }
        }
    }

    @Override
    protected boolean parseProducts(String key) {
        // Keeps only entries that parse to a non-negative integer and nulls the rest in place so
        // indices stay aligned. For example, {"12","abc",null} becomes {"12",null,null} and
        // returns true; if nothing survives, products becomes null and the result is false.
        boolean ret = super.parseProducts(key);
        if (ret) {
            boolean bIP = false;
            int i = 0;
            while (i < this.products.length) {
                if (this.products[i] == null || Utils.str2int(this.products[i], -1) < 0) {
                    this.products[i] = null;
                } else {
                    bIP = true;
                }
                i++;
            }
            if (!bIP) {
                this.products = null;
            }
            ret = bIP;
        }
        return ret;
    }

    @Override
    protected boolean parseDemoProduct(String key) {
        if (super.parseDemoProduct(key)) {
            // The demo product must also be a non-negative integer server ID; otherwise it is
            // dropped.
            if (Utils.str2int(this.demoProduct, -1) >= 0) {
                return true;
            }
            this.demoProduct = null;
            return false;
        }
        return false;
    }

    @Override
    public void destroy() {
        // The listener is only registered once a transaction has been opened, in initTransaction.
        AndroidUtils.removeActivityStatusListener(this.activityEventListener);
    }

    @Override
    public synchronized boolean start(int productIndex, YourCraftProfile profile, String productToken) {
        boolean z;
        z = false;
        // Synchronized, so two calls cannot both see currentTransaction as null. The result is
        // true once the thread starts, not once the purchase finishes; the progress dialog shown
        // here is hidden by initTransaction.
        if (isProductSupported(productIndex) && this.currentTransaction == null) {
            int PLID = Utils.str2int(getProduct(productIndex), -1);
            if (PLID >= 0) {
                this.progressDialog = Utils.showProgressDialog();
                this.currentTransaction = new Transaction(PLID);
                this.currentTransaction.start();
                z = true;
            }
        }
        return z;
    }

    @Override
    public String getName() {
        byte[] bArr = {87, 101, 98, 32, 80, 97, 121, 109, 101, 110, 116, 32, 83, 121, 115, 116, 101, 109};
        return new String(bArr);
    }

    @Override
    public String getPrice(int productIndex) {
        if (isProductSupported(productIndex)) {
            int PLID = Utils.str2int(getProduct(productIndex), -1);
            if (PLID >= 0) {
                // Null until downloadPrice has stored a price for this ID.
                return this.PRICE.get(Integer.valueOf(PLID));
            }
            return null;
        }
        return null;
    }

    /**
     * Writes the count followed by each transaction's writeTo record, the same order load reads.
     * Failures are only printed, so storage can lag behind the list in memory.
     */
    private final void save() {
        synchronized (this.ACTIVE_TRANSACTIONS) {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStreamEx dos = new DataOutputStreamEx(baos);
                dos.writeInt(this.ACTIVE_TRANSACTIONS.size());
                for (int i = 0; i < this.ACTIVE_TRANSACTIONS.size(); i++) {
                    Transaction transaction = this.ACTIVE_TRANSACTIONS.elementAt(i);
                    transaction.writeTo(dos);
                }
                Utils.closeOutputStream(dos);
                Utils.saveData(RMS_NAME, baos.toByteArray());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any failure, including missing stored data, ends reading silently; transactions read before
     * the failure stay in the list.
     */
    private final void load() {
        synchronized (this.ACTIVE_TRANSACTIONS) {
            this.ACTIVE_TRANSACTIONS.clear();
            try {
                DataInputStreamEx dis = Utils.loadData(RMS_NAME);
                int size = dis.readInt();
                for (int i = 0; i < size; i++) {
                    Transaction transaction = new Transaction();
                    transaction.readFrom(dis);
                    this.ACTIVE_TRANSACTIONS.addElement(transaction);
                }
                Utils.closeInputStream(dis);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Each change is persisted at once. The nested lock in save is on the same list monitor, so it
     * re-enters without blocking.
     */
    private final void addActiveTransaction(Transaction transaction) {
        if (transaction != null) {
            synchronized (this.ACTIVE_TRANSACTIONS) {
                this.ACTIVE_TRANSACTIONS.addElement(transaction);
                save();
            }
        }
    }

    private final void removeActiveTransaction(Transaction transaction) {
        if (transaction != null) {
            synchronized (this.ACTIVE_TRANSACTIONS) {
                this.ACTIVE_TRANSACTIONS.removeElement(transaction);
                save();
            }
        }
    }

    /**
     * The size check outside the lock only skips work when the list is empty. Under the lock,
     * either a new processor starts or the running one is forced to wake within about 4 s.
     */
    private final void processActiveTransactions() {
        if (this.ACTIVE_TRANSACTIONS.size() > 0) {
            synchronized (this.ACTIVE_TRANSACTIONS) {
                if (this.activeTransactionsProcessor == null) {
                    this.activeTransactionsProcessor = new TransactionProcessor();
                    this.activeTransactionsProcessor.start();
                    Thread.yield();
                } else {
                    this.activeTransactionsProcessor.force();
                }
            }
        }
    }

    private final void downloadPriceAsync() {
        // Runs downloadPrice on a fresh thread via run, so init does not block on the network.
        new Thread(this).start();
        Thread.yield();
    }

    @Override
    public void run() {
        downloadPrice();
    }

    /**
     * Synchronized on the purchaser, so start waits while a download holds the monitor;
     * initTransaction also calls this directly on its own thread. Parser event 1 is END_DOCUMENT
     * and 2 is START_TAG. Any exception stops parsing and keeps the prices stored so far.
     */
    private final synchronized void downloadPrice() {
        try {
            Transaction t = new Transaction();
            String u = t.prepareURL(Strings.getProperty("WP_P_URL_GET_PR", URL_GET_PRICE));
            byte[] data = Utils.httpRequest(u, "GET", null);
            KXmlParser parser = new KXmlParser();
            parser.setInput(new ByteArrayInputStream(data), null);
            while (true) {
                int type = parser.next();
                if (type != 1) {
                    String name = parser.getName();
                    if (type == 2) {
                        // The root element carries nothing, so parsing moves on to its children.
                        if ("price".equals(name)) {
                            continue;
                        } else if ("item".equals(name)) {
                            int pid = Utils.str2int(parser.getAttributeValue((String) null, "id"), -1);
                            String value = parser.getAttributeValue((String) null, "price_str");
                            // Items with a missing or negative id or an empty price string are
                            // skipped rather than overwriting an earlier price.
                            if (pid > -1 && value != null && value.length() > 0) {
                                this.PRICE.put(Integer.valueOf(pid), value);
                            }
                        } else if ("error".equals(name)) {
                            String errorId = parser.getAttributeValue((String) null, "id");
                            String errorCode = parser.getAttributeValue((String) null, "code");
                            // Server errors in the price response are only logged; prices stay as
                            // they were.
                            System.out.println("wpp prc xml se '" + errorId + "/" + errorCode + "'");
                        }
                    }
                } else {
                    return;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private final class TransactionProcessor extends Thread {
        private long sleepTime = 0;
        private boolean bForce = false;

        public final void force() {
            // Resets the backoff to the 4 s minimum and flags sleep to return at its next 4 s
            // check.
            this.sleepTime = 4000L;
            this.bForce = true;
        }

        @Override
        public void run() {
            Transaction transaction;
            synchronized (WebPaymentPurchaser.transactionProcessor_SYNC) {
                Utils.sleep(30L);
                this.sleepTime = 4000L;
                // Runs rounds until the library is destroyed. An empty list ends the thread, and
                // the field is cleared under the list lock so processActiveTransactions then
                // starts a new processor instead of forcing a finished one.
                while (!HCLib.isDestroyed()) {
                    synchronized (WebPaymentPurchaser.this.ACTIVE_TRANSACTIONS) {
                        if (WebPaymentPurchaser.this.ACTIVE_TRANSACTIONS.size() == 0) {
                            if (WebPaymentPurchaser.this.activeTransactionsProcessor == this) {
                                WebPaymentPurchaser.this.activeTransactionsProcessor = null;
                            }
                            return;
                        }
                    }
                    // The index only advances when nothing was removed, because removal shifts
                    // later items down. With [A,B], confirming A leaves i at 0, where B now sits.
                    // If the list shrinks concurrently, elementAt throws, the item counts as null
                    // and i moves on.
                    for (int i = 0; i < WebPaymentPurchaser.this.ACTIVE_TRANSACTIONS.size(); ) {
                        try {
                            transaction = (Transaction) WebPaymentPurchaser.this.ACTIVE_TRANSACTIONS.elementAt(i);
                        } catch (Exception e) {
                            e.printStackTrace();
                            transaction = null;
                        }
                        // confirmTransaction also returns true for server-reported errors, so
                        // those transactions are dropped too; local and network failures keep them
                        // for the next round.
                        if (transaction == null || !transaction.confirmTransaction()) {
                            i++;
                        } else {
                            WebPaymentPurchaser.this.removeActiveTransaction(transaction);
                        }
                        Utils.sleep(500L);
                    }
                    sleep();
                }
            }
        }

        // Waits between confirmation rounds, doubling the wait up to 5 minutes unless forced.
        private final void sleep() {
            // Checks every 4 s so a force is noticed quickly. The absolute difference keeps the
            // wait going even if the clock moves backwards.
            long startSleupTime = System.currentTimeMillis();
            while (Math.abs(System.currentTimeMillis() - startSleupTime) < this.sleepTime) {
                Utils.sleep(4000L);
                if (this.bForce) {
                    this.bForce = false;
                    return;
                }
            }
            // Only a full wait doubles the backoff: 4000, 8000, 16000 … 256000, then capped at
            // 300000 ms. A forced return skips this, leaving the 4000 set by force.
            if (this.sleepTime < 300000) {
                this.sleepTime = Math.min(this.sleepTime * 2, 300000L);
            }
        }
    }

    /**
     * Serves both as the thread that opens a purchase and as the record kept in the active list.
     * ID stays -1 until the server assigns one.
     */
    private final class Transaction extends Thread {
        public long ID;
        public String paymentURL;
        public int productServerSKU;
        public long error;
        private String confirmStringHash;
        private String signStringHash;

        public Transaction() {
            this.ID = -1L;
            this.paymentURL = null;
            this.productServerSKU = -1;
            this.error = -1L;
            this.confirmStringHash = null;
            this.signStringHash = null;
        }

        public Transaction(int productServerSKU) {
            this.ID = -1L;
            this.paymentURL = null;
            this.error = -1L;
            this.confirmStringHash = null;
            this.signStringHash = null;
            this.productServerSKU = productServerSKU;
        }

        public Transaction(long id, String paymentURL, int productServerSKU, int localStatus, long errorCode) {
            this.ID = -1L;
            this.paymentURL = null;
            this.productServerSKU = -1;
            this.error = -1L;
            this.confirmStringHash = null;
            this.signStringHash = null;
            this.ID = id;
            this.paymentURL = paymentURL;
            this.productServerSKU = productServerSKU;
            this.error = errorCode;
        }

        /**
         * Field order must match readFrom. The hash fields are not stored; they are recomputed
         * from ID when needed.
         */
        public void writeTo(DataOutputStreamEx output) throws IOException {
            output.writeLong(this.ID);
            output.writeXUTF(this.paymentURL);
            output.writeXInt(new XInt(this.productServerSKU));
            output.writeLong(this.error);
        }

        public void readFrom(DataInputStreamEx input) throws IOException {
            this.ID = input.readLong();
            this.paymentURL = input.readXUTF();
            this.productServerSKU = input.readXInt().get();
            this.error = input.readLong();
        }

        @Override
        public synchronized void run() {
            initTransaction();
        }

        /**
         * Looks the price up by mapping the server ID back to a product index. If it is missing,
         * it downloads synchronously and retries; if it is still null, no confirmation dialog is
         * shown and buy stays true. Failures are recorded with code 101 for an unusable URL, 102
         * for a response without id and url, 103 for anything unexpected, or the server's own
         * code.
         */
        private final synchronized void initTransaction() {
            boolean buy = true;
            try {
                Utils.sleep(30L);
                String price = WebPaymentPurchaser.this.getPrice(WebPaymentPurchaser.this.getProductLIBID("" + this.productServerSKU));
                if (price == null) {
                    WebPaymentPurchaser.this.downloadPrice();
                    price = WebPaymentPurchaser.this.getPrice(WebPaymentPurchaser.this.getProductLIBID("" + this.productServerSKU));
                }
                if (price != null) {
                    String confirmationText = Strings.getSplittedProperty(Strings.TXT_PURCHASE_CONFIRMATION);
                    String message = Utils.stringReplace(confirmationText, "[p]", price);
                    buy = Utils.getUserChoise(Strings.getProperty(Strings.TXT_PURCHASES_HEADER), message, Strings.getSplittedProperty(Strings.TXT_OK), Strings.getSplittedProperty(Strings.TXT_CANCEL));
                }
                if (buy) {
                    // A configured property overrides the built-in template.
                    String u = prepareURL(Strings.getProperty("WP_P_URL_INIT_TR", WebPaymentPurchaser.URL_INIT_TRANSACTION));
                    if (u == null || u.length() < 2) {
                        throw new MyException(101, false);
                    }
                    byte[] data = Utils.httpRequest(u, "GET", null);
                    if (!parseTransactionXML(data)) {
                        throw new MyException(102, false);
                    }
                    // Stored before the browser opens, so polling can confirm the purchase even
                    // after the app restarts.
                    WebPaymentPurchaser.this.addActiveTransaction(this);
                    AndroidUtils.addActivityStatusListener(WebPaymentPurchaser.this.activityEventListener);
                    Utils.openBrowser(this.paymentURL);
                }
            } catch (MyException e) {
                MonetizationProfile.addPurchaseProduct(3, this.productServerSKU, -1, -1, 10, e.getErrorCode());
            } catch (Throwable e2) {
                e2.printStackTrace();
                MonetizationProfile.addPurchaseProduct(3, this.productServerSKU, -1, -1, 10, 103);
            } finally {
                Utils.hideProgressDialog(WebPaymentPurchaser.this.progressDialog);
                // Cleared only if start has not moved on to another transaction.
                if (WebPaymentPurchaser.this.currentTransaction == this) {
                    WebPaymentPurchaser.this.currentTransaction = null;
                }
            }
        }

        /**
         * Returns true when the server's status matches the expected hash, and also when the
         * server reports an error, so the processor drops the transaction. Local or network
         * failures return false to retry later. Code 111 marks a URL that could not be built, and
         * server code 2 is not recorded as a failed purchase.
         */
        public final synchronized boolean confirmTransaction() {
            boolean confirmed = false;
            try {
                String u = prepareURL(Strings.getProperty("WP_P_URL_CNFRM_TR", WebPaymentPurchaser.URL_CONFIRM_TRANSACTION));
                if (u != null && u.length() >= 2) {
                    byte[] data = Utils.httpRequest(u, "GET", null);
                    boolean confirmed2 = parseConfirmXML(data);
                    if (confirmed2) {
                        MonetizationProfile.addPurchaseProduct(0, this.productServerSKU, -1, -1, 10, -1);
                        confirmed = true;
                    }
                    return confirmed;
                }
                throw new MyException(111, false);
            } catch (MyException e) {
                if (e.getErrorCode() != 2) {
                    MonetizationProfile.addPurchaseProduct(3, this.productServerSKU, -1, -1, 10, e.getErrorCode());
                }
                return e.isServerError();
            } catch (Throwable th) {
                return confirmed;
            }
        }

        /**
         * Device ID and email are URL-encoded and only included when at least 3 characters long;
         * otherwise they are empty. The country token is always empty. The signature is MD5 of the
         * decimal ID plus _check_, computed once an ID exists; before that, the [s] token becomes
         * the text "null". Any exception yields null, which callers treat as an unusable URL.
         */
        private final String prepareURL(String url) {
            try {
                String deviceID = Utils.getDeviceID();
                String encodedDevice = "";
                if (deviceID != null && deviceID.length() >= 3) {
                    encodedDevice = Utils.urlEncode(deviceID);
                }
                YourCraftProfile activeProfile = ProfileManager.getActiveProfile();
                String email = activeProfile == null ? null : activeProfile.getEmail();
                String encodedEmail = "";
                if (email != null && email.length() >= 3) {
                    encodedEmail = Utils.urlEncode(email);
                }
                if (this.signStringHash == null && this.ID >= 0) {
                    this.signStringHash = Utils.MD5(this.ID + new String(WebPaymentPurchaser._check_));
                }
                String ret = Utils.stringReplace(url, new String[]{"[pltf]", "[gid]", "[prdct_id]", "[prod]", "[port]", "[prov]", "[ver]", "[country]", "[device]", "[email]", "[t]", "[s]"}, new String[]{"" + HCLib.getPlatformID(), "" + HCLib.getAppID(), "" + this.productServerSKU, "" + HCLib.getProductID(), "" + HCLib.getPortID(), "" + HCLib.getProviderID(), "" + HCLib.getAppVersion(), "", encodedDevice, encodedEmail, "" + this.ID, "" + this.signStringHash});
                return ret;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Succeeds only when an id of at least 0 and a url longer than one character were both
         * seen. An unparsable id throws NumberFormatException and returns false. An error element
         * throws a server MyException, which is rethrown past the generic catch.
         */
        private final synchronized boolean parseTransactionXML(byte[] data) throws MyException {
            boolean ret = false;
            try {
                KXmlParser parser = new KXmlParser();
                parser.setInput(new ByteArrayInputStream(data), null);
                boolean bID = false;
                boolean bURL = false;
                while (true) {
                    int type = parser.next();
                    if (type != 1) {
                        String name = parser.getName();
                        if (type == 2) {
                            if ("transaction".equals(name)) {
                                continue;
                            } else if ("id".equals(name)) {
                                this.ID = Long.parseLong(parser.nextText());
                                if (this.ID >= 0) {
                                    bID = true;
                                }
                            } else if ("url".equals(name)) {
                                this.paymentURL = parser.nextText();
                                if (this.paymentURL != null && this.paymentURL.length() > 1) {
                                    // Trimmed only after the length check, so a URL of blank
                                    // characters still counts as present.
                                    this.paymentURL = this.paymentURL.trim();
                                    bURL = true;
                                }
                            } else if ("error".equals(name)) {
                                parseErrorAndThrowException(parser);
                            }
                        }
                    } else {
                        ret = bID && bURL;
                        return ret;
                    }
                }
            } catch (MyException re) {
                throw re;
            } catch (Throwable e) {
                e.printStackTrace();
                return false;
            }
        }

        /**
         * Confirmed only if a status value equals MD5 of the decimal ID plus _yes_; the expected
         * hash is computed once and cached. A document without a status element returns false.
         */
        private final synchronized boolean parseConfirmXML(byte[] data) throws MyException {
            boolean ret = false;
            try {
                KXmlParser parser = new KXmlParser();
                parser.setInput(new ByteArrayInputStream(data), null);
                while (true) {
                    int type = parser.next();
                    if (type != 1) {
                        String name = parser.getName();
                        if (type == 2) {
                            if ("status".equals(name)) {
                                String value = parser.getAttributeValue((String) null, "value");
                                if (value != null && value.length() > 0) {
                                    if (this.confirmStringHash == null) {
                                        this.confirmStringHash = Utils.MD5(this.ID + new String(WebPaymentPurchaser._yes_));
                                    }
                                    if (value.equals(this.confirmStringHash)) {
                                        ret = true;
                                    }
                                }
                            } else if ("error".equals(name)) {
                                parseErrorAndThrowException(parser);
                            }
                        }
                    } else {
                        return ret;
                    }
                }
            } catch (MyException re) {
                throw re;
            } catch (Throwable e) {
                e.printStackTrace();
                return false;
            }
        }

        /**
         * A missing or non-numeric code becomes 999; the exception is always marked as a server
         * error.
         */
        private final void parseErrorAndThrowException(KXmlParser parser) throws MyException {
            String errorId = parser.getAttributeValue((String) null, "id");
            String errorCode = parser.getAttributeValue((String) null, "code");
            System.out.println("wpp xml se '" + errorId + "/" + errorCode + "'");
            throw new MyException(Utils.str2int(errorCode, 999), true);
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }

    /**
     * Carries a failure code plus whether the server reported it; server errors make
     * confirmTransaction return true so the processor stops retrying.
     */
    private static final class MyException extends Exception {
        private int errorCode;
        private boolean bServerError = false;

        public MyException(int errorCode, boolean isServerError) {
            this.errorCode = errorCode;
            this.bServerError = isServerError;
        }

        public int getErrorCode() {
            return this.errorCode;
        }

        public boolean isServerError() {
            return this.bServerError;
        }
    }
}
