/*
 * Keeps one process-wide table of text properties and localized strings, filled from resource
 * files, coded application parameters and saved server parameters. init must run first, under the
 * table's lock: it reads the encrypted settings resource, then an optional properties file named
 * by "lib.props_f", then the coded and server parameters. It then copies selected values into
 * HCLib fields and builds the locale lists. Later puts replace earlier ones with the same key, so
 * the last source read wins. activateLocalization then loads the chosen locale's entries and sets
 * the active index, which save and load persist.
 */
package com.jalrorel.sdk;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Static-only holder; all state lives in static fields, and the private constructor keeps
 * instances from being made.
 */
public class Strings {

    /**
     * Passed to activateLocalization(int), this value means "keep the current locale" rather than
     * being rejected as out of range.
     */
    public static final int DEFAULT_LOCALIZATION = -1;
    static final String TXT_OPERATION_SUCCESS = "";

    /**
     * Every TXT_ key below is this prefix followed by a decimal number, and each one is looked up
     * in STRINGS like any other property.
     */
    private static final byte[] textPrefixBytes = {};

    private static final String textPrefix = new String(textPrefixBytes);

    /**
     * Keys under 10 append a char literal, which string concatenation adds as the digit itself, so
     * they match the two-digit keys built from string literals.
     */
    static final String TXT_AUTH = textPrefix + '0';

    static final String TXT_REGISTER = textPrefix + '1';

    public static final String TXT_OK = textPrefix + '2';

    public static final String TXT_CANCEL = textPrefix + '3';

    public static final String TXT_NAME = textPrefix + '4';

    public static final String TXT_PASS1 = textPrefix + '5';

    public static final String TXT_PASS2 = textPrefix + '6';

    public static final String TXT_EMAIL = textPrefix + '7';

    public static final String TXT_NEW_USER = textPrefix + '8';

    public static final String TXT_PASSWORD_RECOVERY = textPrefix + '9';

    public static final String TXT_PHONE_NUMBER = textPrefix + "10";

    public static final String TXT_LOGIN_RESTRICTIONS = textPrefix
            + "11";

    public static final String TXT_CHANGE_LOGIN_INFO_Q = textPrefix
            + "12";

    public static final String TXT_YOURCRAFT = textPrefix + "13";

    static final String TXT_YOURCRAFT_INFO = textPrefix + "14";

    public static final String TXT_SERVER_CONNECTION_FAILED = textPrefix
            + "15";

    public static final String TXT_REQUEST_SENT = textPrefix + "16";

    public static final String TXT_ERROR = textPrefix + "17";

    static final String TXT_SMS_CONFIRMATION = textPrefix + "18";

    public static final String TXT_SMS_ERROR = textPrefix + "19";

    public static final String TXT_SMS_SUCCESS = textPrefix + "20";

    static final String TXT_SELECT_BILLING_TYPE = textPrefix + "21";

    static final String TXT_BILLING_TYPE_SMS = textPrefix + "22";

    static final String TXT_BILLING_TYPE_ANDROID_MARKET = textPrefix
            + "23";

    static final String TXT_BILLING_TYPE_SAMSUNG_APPS = textPrefix
            + "24";

    static final String TXT_ACTIVATION_MESSAGE = textPrefix
            + "25";

    static final String TXT_ARTICLES_ABOUT_HEADER = textPrefix
            + "26";

    static final String TXT_ARTICLES_ABOUT_TEXT = textPrefix + "27";

    public static final String TXT_BACK = textPrefix + "28";

    public static final String TXT_REQ_FIELD = textPrefix + "29";

    public static final String TXT_ONLY_NUM = textPrefix + "30";

    public static final String TXT_ONLY_NUM_N_PLUS = textPrefix + "31";

    public static final String TXT_INCORRECT_FORMAT = textPrefix
            + "32";

    public static final String TXT_MIN_CHARS = textPrefix + "33";

    public static final String TXT_MAX_CHARS = textPrefix + "34";

    public static final String TXT_LOGIN_NO_DOT_EDGES = textPrefix
            + "35";

    public static final String TXT_INVALID_CHAR = textPrefix + "36";

    static final String TXT_PWDS_DONT_MATCH = textPrefix + "37";

    static final String TXT_BILLING_TYPE_AMAZON_APPSTORE = textPrefix
            + "38";

    public static final String TXT_PURCHASE_SUCCESS = textPrefix + "39";

    static final String TXT_EARNING_TYPE_SPONSORPAY = textPrefix
            + "40";

    public static final String TXT_WELCOME_BACK = textPrefix + "41";

    static final String TXT_NEED_INET_TO_CONFIRM_PURCHASE = textPrefix
            + "42";

    static final String TXT_FAIL_CONN_TO_CONFIRM_PURCHASE = textPrefix
            + "43";

    static final String TXT_FAIL_CONFIRM_PURCHASE = textPrefix + "44";

    public static final String TXT_TRY_AGAIN_Q = textPrefix + "45";

    public static final String TXT_REGISTRATION_ERROR = textPrefix
            + "46";

    public static final String TXT_PROCESS_LOGIN = textPrefix + "47";

    public static final String TXT_RATE_ME_HEADER = textPrefix + "48";

    public static final String TXT_RATE_ME_TEXT = textPrefix + "49";

    public static final String TXT_LATER = textPrefix + "50";

    public static final String TXT_YES = textPrefix + "51";

    public static final String TXT_NO = textPrefix + "52";

    static final String TXT_RESTORE_PURCHASES_Q = textPrefix + "70";

    static final String TXT_PURCHASES_HEADER = textPrefix + "71";

    static final String TXT_NEWS_SUBSCRIBE = textPrefix + "72";

    static final String TXT_DEF_IAM_PIRATED_COPY = textPrefix + "73";

    static final String TXT_PURCHASE_CONFIRMATION = textPrefix + "74";

    static final String TXT_COPY = textPrefix + "75";

    static final String TXT_ENTER_CODE = textPrefix + "76";

    static final String TXT_PROMOCODE = textPrefix + "77";

    static final String TXT_PROMOCODE_COPIED = textPrefix + "78";

    static final String TXT_PROMOCODE_ACTIVATED =
            textPrefix + "79";

    static final String TXT_PROMOCODE_EMAIL_TEXT =
            textPrefix + "80";

    static final String TXT_PROMOCODE_MAIN_TEXT =
            textPrefix + "81";

    static final String TXT_PROMOCODE_ACTIVATION =
            textPrefix + "82";

    static final String TXT_PROMOCODE_RESTRICTIONS =
            textPrefix + "83";

    /**
     * Turned into a resource name by Utils.utfBytes2String(..., true) in both init and
     * activateLocalization, so both read the same settings resource.
     */
    static final byte[] SDK_SETTINGS_FILENAME = {0, 13, '/', 's', 'e', 't', 't', 'i', 'n', 'g', 's', '.', 'd', 'a', 't'};

    /**
     * Values are normally Strings, but setRawProperty can store any object, which is why
     * getProperty checks the type. The table also serves as the lock for loading and switching
     * locales.
     */
    private static final Hashtable STRINGS = new Hashtable();

    /**
     * Holds values in file order from the last read with readIndexedStrings set; it is null until
     * then and again after reset.
     */
    private static String[] stringsByIndex = null;

    /**
     * Rows are selected by LOC_SHORT (locale codes), LOC_FULL (display names) and LOC_DEFFONT ("1"
     * means use the system font). Entries at the same position describe the same locale, and the
     * rows stay null until initMainProps fills them.
     */
    private static final String[][] LOCALES = new String[3][];

    private static final int LOC_SHORT = 0, LOC_FULL = 1, LOC_DEFFONT = 2;

    /**
     * Index into the LOCALES rows; it is written to storage by save and restored by load.
     */
    private static int currentLocale = 0;

    private static String localizationFileName = null;

    /**
     * True means one file per locale, with the code appended to the file name; false means one
     * shared file whose keys end in "_" plus the code.
     */
    private static boolean separateLocalFiles = false;

    /**
     * True reads each entry with readUTF; false reads text lines until readLineToEnd returns null.
     */
    private static boolean bUTFReadMode = true;

    /**
     * When nonzero, getSplittedProperty turns this character into '\n'.
     */
    private static char charNewLine = 0;

    /**
     * Set by the first successful activateLocalization. It makes later calls with the same index
     * do nothing, and it limits the display resize and greeting to that first load.
     */
    private static boolean bLocalizationLoaded = false;

    private static String[] defKeyCache = null;

    public static final String getProperty(String key) {
        // a blank key name can meet a raw (non-text) entry stored under the same blank
        final Object value = STRINGS.get(key);
        // Non-String raw entries and missing keys both give null here.
        return value instanceof String ? (String) value : null;
    }

    public static final String getProperty(String key, String def) {
        String ret = getProperty(key);
        return ret != null ? ret : def;
    }

    public static int getProperty(String key, int def) {
        return Utils.str2int(getProperty(key), def);
    }

    /**
     * Only an exact "1" or "true" gives true. Any other stored value, such as "TRUE" or "yes",
     * gives false, and def survives only when the key is missing.
     */
    public static boolean getProperty(String key, boolean def) {
        String value = getProperty(key);
        if (value != null) {
            def = "1".equals(value) || "true".equals(value);
        }
        return def;
    }

    /**
     * The stored value is hex text decoded with HCLib.XOR_KEY. A missing key or any decoding
     * failure is swallowed and yields null.
     */
    public static String getXProperty(String key) {
        String out = null;
        try {
            out = Utils.utfBytes2String(
                    Utils.hexToBytes(getProperty(key),
                            HCLib.XOR_KEY.get(), false), false);
        } catch (Exception e) {
        }

        return out;
    }

    public static final Object getRawProperty(Object key) {
        return STRINGS.get(key);
    }

    public static final void setProperty(String key, String value) {
        STRINGS.put(key, value);
    }

    public static final void setRawProperty(Object key, Object value) {
        STRINGS.put(key, value);
    }

    /**
     * Returns null before any indexed read. An index outside the last indexed read throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final String getStringByIndex(int ind) {
        return stringsByIndex == null ? null : stringsByIndex[ind];
    }

    /**
     * Returns the live table rather than a copy, so anything a caller puts in it is seen by every
     * getProperty.
     */
    public static final Hashtable getStrings() {
        return STRINGS;
    }

    /**
     * Copies the row so callers cannot change the locale list; init must have filled it first.
     */
    public static final String[] getLocalizationsShort() {
        String[] prefs = new String[LOCALES[LOC_SHORT].length];
        System.arraycopy(LOCALES[LOC_SHORT], 0, prefs, 0, prefs.length);
        return prefs;
    }

    public static final String[] getLocalizationsFull() {
        String[] names = new String[LOCALES[LOC_FULL].length];
        System.arraycopy(LOCALES[LOC_FULL], 0, names, 0, names.length);
        return names;
    }

    /**
     * Maps each df_usage entry to true only when it is exactly "1".
     */
    public static final boolean[] getLocalizationsUseSystemFont() {
        boolean[] useSysFont = (new boolean[LOCALES[LOC_DEFFONT].length]);
        for (int i = 0; i < useSysFont.length; i++)
            useSysFont[i] = "1".equals(LOCALES[LOC_DEFFONT][i]);

        return useSysFont;
    }

    public static final int getActiveLocalizationIndex() {
        // Uses the same lock under which activateLocalization writes currentLocale.
        synchronized (STRINGS) {
            return currentLocale;
        }
    }

    private Strings() {
    }

    static final void init(String localizationFile,
            boolean separateLocalizationFiles) {
        // Order matters here. The settings file may name the properties file, the coded and server
        // parameters override both, and initMainProps reads the merged result. A missing resource
        // makes readFile throw out of init.
        synchronized (Strings.STRINGS) {
            localizationFileName = localizationFile;
            separateLocalFiles = separateLocalizationFiles;


            // read SDK properties
            String fileName = Utils.utfBytes2String(SDK_SETTINGS_FILENAME, true);
            readFile(fileName, null, null, "", true, false);


            String propFile = getProperty("lib.props_f");
            if (propFile != null) {
                readFile(propFile, null, null, "");
            }

            readJadCodedParams(new String(new byte[]{}));
            readServerParams();
            // Example: if the key is absent and iScreenWidth is 240, the default 240 is divided by
            // 3 and 80 is stored.
            HCLib.iWidthDiv3.set(getProperty(new String(new byte[]{}),
                    HCLib.iScreenWidth) / 3);
            Strings.initMainProps();
        }
    }

    /**
     * Copies identifiers and flags from the merged table into HCLib, then builds the locale rows.
     * It does not load any localization itself; activateLocalization must still be called.
     */
    private static final void initMainProps() {
        HCLib.strAppName = Strings.getProperty("PNAME");
        HCLib.iAppID = Strings.getProperty("GAME_ID", 0);
        HCLib.iPortID = Strings.getProperty("PORT_ID", 0);
        HCLib.iProductID = getProperty("PROD_ID", 0);
        HCLib.iProviderID = getProperty("PROV_ID", 0);
        HCLib.iPlatformID = getProperty("PLATF_ID", 0);
        HCLib.strAppLangID = getProperty("LANG_ID");
        // Any number above zero enables the flag; a missing or unparsable value gives the default
        // 0 and leaves it off.
        HCLib.bSMSJava = getProperty("Sms_Java", 0) > 0;
        HCLib.bWapJava = getProperty("", false);
        HCLib.iLSKCode = getProperty("", HCLib.iLSKCode);
        HCLib.iRSKCode = getProperty("", HCLib.iRSKCode);
        String newLine = getProperty("");
        // Only the first character of the value is kept as the line-break marker.
        if (newLine != null && newLine.length() > 0) {
            charNewLine = newLine.charAt(0);
        }

        // Reset first, so a missing or unparsable value leaves 0 after Long.parseLong throws into
        // the empty catch.
        Utils.DEFENCE_START_DELAY = 0L;
        try {
            Utils.DEFENCE_START_DELAY = Long.parseLong(getProperty(Utils
                    .utfBytes2String(new byte[]{}, true)));
        } catch (Exception ex) {
        }

        // process localizations
        String localesStr = getProperty("lang_list");
        if (localesStr != null) {
            // lang_names and df_usage must list the same number of entries, in the same order, as
            // lang_list, because all three rows are read with one locale index.
            LOCALES[LOC_SHORT] = Utils.splitString(localesStr, ',');
            LOCALES[LOC_FULL] = Utils.splitString(getProperty("lang_names"),
                    ',');
            LOCALES[LOC_DEFFONT] = Utils.splitString(getProperty("df_usage"),
                    ',');
        } else {
            // Without a list there is exactly one locale, whose code and name are both the app
            // language id, or an empty string when that id is null.
            LOCALES[LOC_SHORT] = LOCALES[LOC_FULL] = new String[]{
                HCLib.strAppLangID == null ? ""
                : HCLib.strAppLangID};
            LOCALES[LOC_DEFFONT] = new String[]{
                getProperty("", false) ? "1" : "0"};

        }
        // Chooses the locale whose code equals the system locale, ignoring case. With no match,
        // currentLocale keeps its earlier value.
        if (isMultilang()) {
            String systemLoc = Utils.getSystemLocale();
            if (systemLoc != null) {
                for (int i = 0; i < LOCALES[LOC_SHORT].length; i++) {
                    if (LOCALES[LOC_SHORT][i].equalsIgnoreCase(systemLoc)) {
                        currentLocale = i;
                        break;
                    }
                }
            }
        }
    }

    static final XInt[] getDefCounters() {
        // The fallback is computed before the cast so it is ready when the cast fails.
        XInt[] out = Utils.getDefCounters();
        // falls back to the default counters unless the props hold an XInt[]
        try {
            return (XInt[]) dfnc_Props;
        } catch (Throwable e) {
            return out;
        }
    }

    /**
     * Converted once with the platform default charset and then reused from defKeyCache.
     */
    static final String[] getDefKeys() {
        if (defKeyCache == null) {
            byte[][] byteDefKeys = Utils.dfnc_XInt.dfnc_CRC32.getDefKeys();
            defKeyCache = new String[byteDefKeys.length];
            for (int i = 0; i < defKeyCache.length; i++) {
                defKeyCache[i] = new String(byteDefKeys[i]);
            }
        }
        return defKeyCache;
    }

    /**
     * Starts as a byte[][], so getDefCounters returns the Utils defaults unless code in the
     * package assigns an XInt[] here.
     */
    static Object dfnc_Props = new byte[][]{};

    /**
     * Wraps around at both ends. With 3 locales, moving forward from index 2 gives 3, and 3 % 3 =
     * 0; moving back from 0 gives -1, and 3 - 1 = 2. Returns -1 and changes nothing when only one
     * locale exists.
     */
    private static final int activateNeighborLocalization(boolean forward) {
        synchronized (LOCALES) {
            if (LOCALES[LOC_SHORT].length > 1) {
                int locIndex = currentLocale + (forward ? 1 : -1);
                if (locIndex >= LOCALES[LOC_SHORT].length) {
                    locIndex %= LOCALES[LOC_SHORT].length;
                } else if (locIndex < 0) {
                    locIndex = LOCALES[LOC_SHORT].length
                            - Math.abs(locIndex);
                }
                Strings.activateLocalization(locIndex);
                return locIndex;
            } else {
                return -1;
            }
        }
    }

    public static final void readFile(String fileName, String localPostfix,
            String startKey, String endKey) {
        // Public reads are never decrypted and never fill the indexed list.
        readFile(fileName, localPostfix, startKey, endKey, false, false);
    }

    static final void readFile(String fileName, String localPostfix,
            String startKey, String endKey, boolean decrypt,
            boolean readIndexedStrings) {
        InputStream is = Utils.getResourceAsStream(fileName);
        if (is == null) {
            // A missing resource is an error for every caller, not a silent skip.
            throw new RuntimeException("no file " + fileName);
        }
        readStream(new DataInputStream(is), localPostfix, startKey, endKey,
                decrypt, readIndexedStrings);
    }

    /**
     * Each entry looks like "key: value", where the value starts two characters after the first
     * colon. Example: "PNAME: Demo" stores "Demo" under "PNAME". With postfix "_en", "TITLE_en:
     * Hi" is stored as "TITLE", and keys without that ending are skipped.
     */
    private static final void readStream(DataInputStream dis,
            String localPostfix,
            String startKey, String endKey, boolean decrypt,
            boolean readIndexedStrings) {

        synchronized (Strings.STRINGS) {
            Vector stringsByIndexBuff = readIndexedStrings ? new Vector()
                    : null;
            try {
                DataInputStreamEx dis2 = new DataInputStreamEx(dis);
                String buff, key, value;
                int colonIndex;
                // entries are skipped until the start key is met
                int locales = startKey != null ? 1 : 0;
                boolean otherLocale;
                do {
                    buff = bUTFReadMode ? dis2.readUTF() : dis2
                            .readLineToEnd();
                    // In UTF mode the loop ends only through the break or the exception readUTF
                    // throws at the end of the stream, which the catch below absorbs. In line mode
                    // a null line ends it.
                    if (bUTFReadMode || buff != null) {
                        if (decrypt) {
                            buff = Utils.utfBytes2String(
                                    Utils.hexToBytes(buff,
                                            HCLib.XOR_KEY.get(), false), false);
                        }
                        colonIndex = buff.indexOf(':');
                        // Lines without a colon are ignored; continue jumps to the loop condition.
                        if (colonIndex == -1) {
                            continue;
                        }

                        key = buff.substring(0, colonIndex);
                        // An entry needs at least one character after the colon; a shorter one
                        // throws, and the catch ends the whole read.
                        value = buff.substring(colonIndex + 2,
                                buff.length());
                        otherLocale = false;
                        if (localPostfix != null) {
                            if (!key.endsWith(localPostfix)) {
                                otherLocale = true;
                            } else {
                                key = key
                                        .substring(0,
                                                key.length()
                                                - localPostfix.length());
                            }
                        }
                        // The start-key entry itself is stored, because the flag is cleared before
                        // the store check.
                        if (locales != 0 && startKey.equals(key)) {
                            locales = 0;
                        }
                        if (locales == 0 && !otherLocale) {
                            STRINGS.put(key, value);
                            if (readIndexedStrings) {
                                stringsByIndexBuff.addElement(value);
                            }
                        }
                        // The end-key entry is stored before reading stops.
                        if (endKey != null && endKey.equals(key)) {
                            break;
                        }
                    }
                } while (bUTFReadMode || buff != null);
            } catch (Exception eee) {
            }

            // The indexed array is replaced even when the read stopped early, so it holds only the
            // entries read before the failure.
            if (readIndexedStrings) {
                stringsByIndex = Utils
                        .vector2strArray(stringsByIndexBuff);
            }
        }
    }

    public static final void setUTFReadMode(boolean readMode) {
        // Applies to every later read, including those made by activateLocalization and
        // readServerParams.
        bUTFReadMode = readMode;
    }

    /**
     * Clears only the values; locale rows and the active index stay as they are.
     */
    public static final void reset() {
        STRINGS.clear();
        stringsByIndex = null;
    }

    static final void save(DataOutputStreamEx dos) throws IOException {
        // Only the active locale index is persisted.
        dos.writeInt(currentLocale);
    }

    static final void load(DataInputStreamEx dis) throws IOException {
        currentLocale = dis.readInt();
        // Saved indexes at or above the current locale count fall back to 0, which covers a
        // shorter lang_list than before. LOCALES must already be built.
        if (currentLocale >= LOCALES[0].length) {
            currentLocale = 0;
        }
    }


    /**
     * Compares codes ignoring case. A null or unknown name activates index 0, not the current
     * locale.
     */
    public static final void activateLocalization(String fileName) {
        synchronized (STRINGS) {
            int i = 0;
            if (fileName != null) {
                for (int j = 0; j < LOCALES[0].length; j++) {
                    if (fileName.equalsIgnoreCase(LOCALES[0][j])) {
                        i = j;
                        break;
                    }
                }
            }
            activateLocalization(i);
        }
    }

    public static final int activateNextLocalization() {
        synchronized (LOCALES) {
            return activateNeighborLocalization(true);
        }
    }

    public static final int activatePrevLocalization() {
        synchronized (LOCALES) {
            return activateNeighborLocalization(false);
        }
    }

    /**
     * Throws IllegalArgumentException for any index outside the locale list except
     * DEFAULT_LOCALIZATION. Once a localization is loaded, asking for the current index again does
     * nothing.
     */
    public static final void activateLocalization(int ind) {
        synchronized (STRINGS) {
            boolean first = bLocalizationLoaded;
            if (ind == DEFAULT_LOCALIZATION) {
                ind = currentLocale;
            }
            if (!(ind < 0 || ind >= LOCALES[0].length)) {
                if (!first || ind != currentLocale) {
                    boolean multiLang = isMultilang();
                    String rmsAlias = multiLang ? "_" + LOCALES[LOC_SHORT][ind] : null;
                    String pref = Utils.utfBytes2String(SDK_SETTINGS_FILENAME, true);
                    // Rereads the decrypted settings so that keys ending in "_" plus the code
                    // override the shared ones. The suffix is used only when several locales
                    // exist.
                    readFile(pref, rmsAlias, "", null, true, false);
                    if (!bLocalizationLoaded) {
                        HCLib.activeGUI.onDisplayResize(HCLib.iGUIWidth, HCLib.iGUIHeight);
                    }

                    bLocalizationLoaded = true;
                    // currentLocale is updated before HCLib.save is called.
                    currentLocale = ind;
                    HCLib.save();


                    if (Strings.isMultilang()) {
                        HCLib.callDemoModule(new String(HCLib.DEMO_ACTION_lang_) + Strings.LOCALES[LOC_SHORT][ind]);
                    }

                    YourCraftProfile wh = null;
                    // The active profile is greeted only when no localization had been loaded
                    // before this call.
                    if (!first
                            && (wh = ProfileManager.getActiveProfile()) != null) {
                        wh.sayHello();
                    }
                    try {
                        // Example with file "loc" and code "en": separate files read "locen" with
                        // no key suffix, while a shared file reads "loc" and keeps only keys
                        // ending in "_en". Indexed strings are collected when lib.loc_index is
                        // true.
                        if (localizationFileName != null) {
                            readFile(localizationFileName
                                    + ((isMultilang() && separateLocalFiles) ? LOCALES[LOC_SHORT][ind]
                                    : ""), isMultilang()
                                    && !separateLocalFiles ? ("_" + LOCALES[LOC_SHORT][ind])
                                    : null, null, null,
                                    false,
                                    getProperty("lib.loc_index",
                                    false));
                        }
                    } finally {
                        // Articles are refreshed even when reading the localization file throws;
                        // the exception still propagates after the refresh.
                        ServerArticles.refreshAll();
                    }
                }
            } else {
                throw new IllegalArgumentException("wrong ind " + ind);
            }
        }
    }

    public static final boolean isMultilang() {
        // False before init, and for a single locale.
        return LOCALES[0] != null && LOCALES[0].length > 1;
    }

    public static final boolean isUseSystemFont() {
        // Needs init to have run, and uses the df_usage entry at the active index.
        return "1".equals(LOCALES[LOC_DEFFONT][currentLocale]);
    }

    /**
     * The application property decodes to a byte sequence of UTF key/value pairs, stored until
     * reading fails at the end. That failure is the only exit from the loop, so the stream is
     * always closed there.
     */
    private static final void readJadCodedParams(String appProp) {
        String codedParams = null;
        try {
            if ((codedParams = Utils.getAppProperty(appProp)) != null) {
                DataInputStream dis = new DataInputStream(
                        new ByteArrayInputStream(
                        Utils.decodeSecretToBytes(codedParams)));

                try {
                    for (;;) {
                        Strings.setProperty(dis.readUTF(), dis.readUTF());
                    }
                } catch (Exception eeee) {
                    Utils.closeInputStream(dis);
                }
            }
        } catch (Exception eee) {
        }
    }

    public static final void readServerParams() {
        // Locks on the record name object rather than STRINGS; readStream then takes STRINGS as
        // well. A missing record is skipped, and any error is swallowed.
        synchronized (HCLib.SERVER_PROPS_RMS_NAME) {
            try {
                DataInputStreamEx dis = Utils
                        .loadData(new String(HCLib.SERVER_PROPS_RMS_NAME));
                if (dis != null) {
                    readStream(dis,
                            null,
                            null, null, false, false);
                }
            } catch (Exception eee) {
            }
        }
    }

    static final String getSplittedProperty(String key) {
        String spl = getProperty(key);
        // Example: with charNewLine '|', the value "a|b" becomes "a", a line break, then "b".
        // Without a marker the value is returned as stored.
        if (charNewLine != 0 && spl != null) {
            spl = spl.replace(charNewLine, '\n');
        }
        return spl;
    }

    static final boolean isLocalizationLoaded() {
        // Read under the same lock that activateLocalization holds when it sets the flag.
        synchronized (STRINGS) {
            return bLocalizationLoaded;
        }
    }
}
