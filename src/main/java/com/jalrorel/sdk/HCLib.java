/*
 * HCLib holds the library's process-wide state and drives its lifecycle: init records screen size
 * and the XOR key, loads config, global properties and persisted state, then brings up platform,
 * profiles and GUI; ready runs once after localization is loaded to finish startup; destroy saves
 * state and tears the subsystems down. The flags bActive, bInited, bLoaded, bDestroyed and
 * bDestroyCalled track these phases and are changed only while the UNIQUE_ID monitor is held.
 * Global properties are a string map guarded by GLOBAL_PROPS and kept in a record store named from
 * getRSName. Per-frame calls (update, draw, keyEvent, pointerEvent, drawGL) are forwarded to Utils
 * and Platform.
 */
package com.jalrorel.sdk;

import com.jalrorel.sdk.gui.DefaultGUI;
import com.jalrorel.sdk.gui.GUI;

import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * Static-only facade; the private constructor is never called, so every member is reached through
 * the class and all state is shared by the whole process.
 */
public class HCLib extends PlatformType {

    public static final boolean DEBUG = false;
    public static final boolean DEFENCE = false;
    public static final boolean DEFENCE_C = true;

    static final String LIB_VERSION = "1.6.17";
    /**
     * Must equal the integer config property APILEVEL, which checkLibVersion checks during init on
     * the non-Marmalade path.
     */
    static final int LIB_API_LEVEL = 8;

    static final int DK_str_b1Vendor = 0;
    static final int DK_str_b7JarSize = 1;
    static final int DK_str_b4Platform = 2;
    static final int DK_str_b8JarURL = 3;
    static final int DK_activateURLRes = 4;
    /**
     * Indexes into Strings.dfnc_Props and Strings.getDefCounters(); ready uses DK_str_c2AndroidCRC
     * for the former and DK_activateURLRes for the latter.
     */
    static final int DK_str_c2AndroidCRC = 5;

    public static final int KEY_EVENT_PRESSED = 0;
    public static final int KEY_EVENT_RELEASED = 1;
    public static final int KEY_EVENT_REPEATED = 2;

    public static final int POINTER_EVENT_PRESSED = 0;
    public static final int POINTER_EVENT_RELEASED = 1;
    public static final int POINTER_EVENT_DRAGGED = 2;

    public static final int KEY_ACTION_UP = 0;
    public static final int KEY_ACTION_DOWN = 1;
    public static final int KEY_ACTION_LEFT = 2;
    public static final int KEY_ACTION_RIGHT = 3;
    public static final int KEY_ACTION_FIRE = 4;
    public static final int KEY_ACTION_LSK = 5;
    public static final int KEY_ACTION_RSK = 6;
    public static final int KEY_ACTION_BACK = 7;
    /**
     * Sentinel that matches none of the action codes 0..7; iLSKCode and iRSKCode start with it
     * until soft-key codes are assigned.
     */
    public static final int KEY_ACTION_NONE = 0x77FFFFFF;

    // run-time parameters which shall survive app launch/exit cycle
    static final int RMS_PROTOCOL_VER = 4;

    private static final String GP_PREFIX = new String(new byte[] {});

    private static boolean bActive = false;
    private static boolean bLoaded = false;
    private static boolean bInited = false;
    private static boolean bDestroyed = false;
    private static boolean bDestroyCalled = false;
    private static HCMIDlet midlet = null;
    static String strAppName = null;
    static int iAppID = 0;
    static int iPortID = 0;
    static int iProductID = 0;
    static int iProviderID = 0;
    static int iPlatformID = 0;
    static String strAppLangID = null;
    static String strAppVersion = null; // MIDlet version

    static boolean bWapJava = false;
    static boolean bSMSJava = false;

    static int iScreenWidth = 0;
    static int iScreenHeight = 0;
    static boolean bLandscape = false;

    /**
     * Starts at 0 and is replaced by the XORCODE argument of init.
     */
    static final XInt XOR_KEY = new XInt(0);
    /**
     * Seeded from the low 31 bits of the clock so it is non-negative, then overwritten by load
     * when a state record exists. The same object is the monitor for init, ready, destroy, save
     * and load.
     */
    static final XInt UNIQUE_ID = new XInt((int) (System.currentTimeMillis() & 0x7FFFFFFF));

    static int iLSKCode = KEY_ACTION_NONE;
    static int iRSKCode = KEY_ACTION_NONE;

    /**
     * Stays -1 when load fails. checkLibRMSProtocolVersion(-1) then takes the ver < 2 branch and
     * clears the AsyncImage and ServerArticles caches, just as for a record older than version 2.
     */
    static int rms_protocol_ver = -1;

    static long initTime = 0;
    /**
     * Cleared only when load reads a stored state record, so it stays true on a run that finds no
     * saved state.
     */
    private static boolean bTheFirstAppLaunch = true;

    /**
     * Key and value are both Strings. Every read and write locks this table, and
     * saveGlobalProperties/loadGlobalProperties persist it as a whole.
     */
    private static final Hashtable GLOBAL_PROPS = new Hashtable();
    private static final byte[] GLOBAL_PROPS_RMS_SUFFIX = {};

    /**
     * Stored boolean global properties compare against this; setGlobalProperty(String, boolean)
     * writes "1" or "0", so a written true reads back as true.
     */
    private static final String STR_1 = new String(new byte[] { '1' });
    private static final String STR_TRUE = new String(new byte[] {});
    private static final String PRP_DESTROY_LIB = new String(new byte[] {});

    static GUI activeGUI = null;
    /**
     * setGUI copies the screen size here whenever a GUI is installed.
     */
    static int iGUIWidth = 0;
    static int iGUIHeight = 0;

    static Thread libThread = null;

    static final byte[] DEMO_ACTION_init = {};
    static final byte[] DEMO_ACTION_is_demo = {};
    static final byte[] DEMO_ACTION_time_ended = {};
    static final byte[] DEMO_ACTION_purchase = {};
    static final byte[] DEMO_ACTION_exit = {};
    static final byte[] DEMO_ACTION_lang_ = {};
    private static final byte[] DEMO_ACTION_unlock_ = {};

    private static final DCall demoModuleInterface = new DCall();

    static final byte[] SERVER_PROPS_RMS_NAME = {};
    static final byte[] SERVER_PROPS_URL = {};

    private static final XInt iTimeMaximumDefenceDelay = new XInt(101335);
    private static final XInt iTimeMinimumDefenceDelay = new XInt(62693);

    static boolean bDebugDefence = false;

    static byte[] str_b0NoUse0 = {};
    static byte[] str_b1Vendor = {};
    static byte[] str_b2NoUse1 = {};
    static byte[] str_b3NoUse2 = {};
    static byte[] str_b4Platform = {};
    static byte[] str_b5Version = {};
    static byte[] str_b6NoUse3 = {};
    static byte[] str_b7JarSize = {};
    static byte[] str_b8JarURL = {};
    static byte[] str_b9NoUse4 = {};
    static byte[] str_baMANIFEST_Path = {};
    static byte[] str_bbFileSlash = {};
    static byte[] str_bdContentTypeName = {};
    static byte[] str_beContentTypeValue = {};
    static byte[] activateURLRes = {};
    static byte[] str_c2AndroidCRC = {};
    static byte[] str_disableActivate = {};

    static byte[] str_activateMagic = {};

    static byte[] str_httpSlash = {};
    static byte[] str_httpsSlash = {};

    static final XInt iWidthDiv3 = new XInt(3);

    static final byte[][] DEFENCE_KEYS = new byte[6][];
    static String buildId = "";
    static String uniqId = "";

    static final byte[] defence_online_type_id = {};

    static boolean bForceDefence = false;

    static boolean madeWithMarmalade = false;

    static final byte[] EXTDEFSUPPORT = {};

    static final String HCSDK_URL_PROTOCOL = new String(new byte[] {});
    ///////////////////////////////////////////////////////////////

    private HCLib(String HCSDK) {

    }

    public static final void init(int WIDTH,
            int HEIGHT,
            String config,
            boolean activation_allowed,
            int AX,
            int AY,
            int XORCODE,
            Class classMIDLET) {
        // Passes a null GUI, so the full overload installs a DefaultGUI built on the registered
        // MIDlet.
        init(WIDTH, HEIGHT, config, activation_allowed, AX, AY, XORCODE, classMIDLET, null);
    }

    /**
     * Whole sequence runs under UNIQUE_ID. Order matters: the config is parsed before the API
     * level is checked, and the state record is loaded before its protocol version is tested.
     * setMidlet must have been called first, or checkState throws.
     */
    public static final void init(final int WIDTH,
            final int HEIGHT,
            String config,
            boolean activation_allowed,
            int AX,
            int AY,
            int XORCODE,
            Class classMIDLET,
            GUI gui) {
        synchronized (UNIQUE_ID) {
            if (!madeWithMarmalade) {
                System.out.println(new String(
                        new byte[]{(byte) 's', (byte) 'd', (byte) 'k', (byte) '-', (byte) '1', (byte) '.', (byte) '6', (byte) '.', (byte) '1', (byte) '7', (byte) '-', (byte) '8'}));
            }

            if (!madeWithMarmalade) {
                // Throws if the library is already active or initialised, or if no MIDlet is
                // registered, so init cannot run twice without a destroy between.
                checkState();
            }

            iScreenWidth = WIDTH;
            iScreenHeight = HEIGHT;
            // Example: 320x240 gives true; a square 240x240 screen gives false.
            bLandscape = WIDTH > HEIGHT;

            XOR_KEY.set(XORCODE);

            // Must come before checkLibVersion, which reads APILEVEL or the extended-support flag
            // from the properties loaded here.
            Strings.init(config, activation_allowed);

            checkLibVersion();
            // Runs before load on both paths, so global properties are available even when built
            // with Marmalade.
            loadGlobalProperties();

            if (!madeWithMarmalade) {

                load();
                // Has to follow load, because rms_protocol_ver is only filled in there; on a
                // failed load it is -1.
                checkLibRMSProtocolVersion(rms_protocol_ver);

                // started execution ...
                initVersion();
                // On failure init returns early with bActive and bInited still false, so
                // isActive() reports the library as not running and another init call is not
                // blocked by checkState.
                if (!Platform.init()) {
                    return;
                }
                // Placed after load so the first-launch check reflects whether a state record was
                // found.
                trackStartEvents();

                Utils.init();
                YourCraftProfile.initYourCraftProfile(AX, AY);

                ProfileManager.init(classMIDLET);

                Strings.setRawProperty(Utils.dfnce_key_for_keys_of_keys, new String(
                        new byte[]{}));
                Strings.setRawProperty(Strings.getRawProperty(Utils.dfnce_key_for_keys_of_keys), DEFENCE_KEYS);

                // Needs the MIDlet registered before init when no GUI is supplied.
                setGUI(gui == null ? new DefaultGUI(midlet) : gui);

                if (getPlatform() == PLATFORM_ANDROID) {
                    ActionThread.startAction((byte) 11, null);
                }
            }

            // Reached on the Marmalade path too, where the whole platform block above is skipped;
            // this is the only place the active and inited flags become true.
            initTime = System.currentTimeMillis();
            libThread = Thread.currentThread();
            bActive = true;
            bInited = true;
            // Resetting bDestroyCalled lets destroy run again after a re-init.
            bDestroyed = bDestroyCalled = false;
        }
    }

    /**
     * Second half of startup, meant to run after init once localization is loaded. The bLoaded
     * guard makes later calls no-ops until destroyLib clears it.
     */
    public static final void ready() {
        synchronized (UNIQUE_ID) {
            if (bLoaded) {
                return;
            }

            // Throws before anything is marked loaded, so the caller can load localization and
            // call ready again.
            if (!Strings.isLocalizationLoaded()) {
                final String errMsg = Utils.utfBytes2String(new byte[]{}, true);
                throw new IllegalStateException(errMsg);
            }

            libThread = Thread.currentThread();
            try {
                // getPlatform always returns PLATFORM_ANDROID here, so this activation block is
                // not entered.
                if (getPlatform() != PLATFORM_ANDROID) {
                    final byte[][] props = (byte[][]) Strings.dfnc_Props;
                    final byte[] activateResData = props[DK_str_c2AndroidCRC];
                    // display activation dialog if needed
                    boolean needDialog = jNeedActivationDialog(Utils.utfBytes2String(activateResData, true), activateResData);
                    if (needDialog) {
                        Utils.showMessage(null,
                                Strings.getSplittedProperty(Strings.TXT_ACTIVATION_MESSAGE),
                                Strings.getSplittedProperty(Strings.TXT_OK));
                    }
                    // send activation request
                    XInt res = lActivateURL(Utils.utfBytes2String(activateResData, true), activateResData);
                    XInt[] counters = Strings.getDefCounters();
                    counters[DK_activateURLRes].set(res);
                }
                if (isDefUp()) {
                    YourCraftProfile.reset();
                }
                if (isDemoVersion() || isDefUp()) {
                    Strings.setProperty(new String(
                            new byte[]{}), "0");
                }
            } finally {
                // Set in finally so that even if a step above throws, ready is not retried on the
                // next call.
                bLoaded = true;
            }

            // Server-property download (action 10) needs internet enabled; lib.use_srvr_props
            // defaults to true only on Android. bWapJava starts false, so nothing is fetched
            // unless it is set elsewhere.
            if (isInternetEnabled()
                    && Strings.getProperty("lib.use_srvr_props", getPlatform() == PLATFORM_ANDROID)) // not for J2ME
            {
                ActionThread.startAction((byte) 10, null);
            }
        }
    }

    /**
     * Only the first call acts; bDestroyCalled stays true until the next init. Since isDemoVersion
     * returns false, the else branch runs: state is saved and the MIDlet is told it is destroyed.
     */
    public static final void destroy() {
        synchronized (UNIQUE_ID) {
            if (bDestroyCalled) {
                return;
            }
            bDestroyCalled = true;

            if (isDemoVersion()) {
                if (getPlatform() != PLATFORM_ANDROID) {
                    destroyLib();
                }
                callDemoModule(new String(DEMO_ACTION_exit));
            } else {
                destroyLib();
                getMidlet().notifyDestroyed();
            }
        }
    }

    /**
     * Called with UNIQUE_ID already held, both from destroy and from setGlobalProperty. The
     * bActive check makes a second call a no-op, so the two callers cannot tear down twice.
     */
    private static final void destroyLib() {
        synchronized (PRP_DESTROY_LIB) {
            try {
                if (!bActive) {
                    return;
                }
                bActive = false;
                bInited = false;

                saveGlobalProperties();
                // Both saves run before any subsystem is destroyed, so everything persisted
                // reflects the live state.
                save();

                libThread = null;
                ServerAd.destroy();
                ProfileManager.destroy();
                YourCraftProfile.destroy();
                Platform.destroy();
                Utils.track(new String(
                        new byte[]{}));

                Analytics.destroy();

                bLoaded = false;
                bDestroyed = true;
            } catch (Throwable thr) {
                // Any Throwable is swallowed. bActive is already false by then, but bLoaded and
                // bDestroyed keep their old values if a teardown step throws.
                thr.printStackTrace();
            }
        }
    }

    public static final boolean isInternetEnabled() {
        return bWapJava;
    }

    public static final boolean isSMSEnabled() {
        return bSMSJava;
    }

    public static final boolean isFirstAppLaunch() {
        return bTheFirstAppLaunch;
    }

    public static final boolean isFreemiumVersion() {
        return Strings.getProperty("", false);
    }

    public static final boolean isDemoVersion() {
        return false;
    }

    public static final void demoEnd() {
    }

    public static final void demoPurchase() {
    }

    public static final void exd(Object userObject,
            int key,
            final OnResultListener ok,
            final OnResultListener err,
            final OnResultListener finish
    ) {
    }

    public static final boolean isScreenBlocked() {
        return Utils.isScreenBlocked();
    }

    /**
     * No-op without a MIDlet; exceptions from the redraw are dropped so callers never see them.
     */
    static final void forceRedraw() {
        if (midlet != null) {
            try {
                midlet.forceRedraw();
            } catch (Exception e) {
            }
        }
    }

    public static final void update() {
        Utils.update();
    }

    public static final void draw(Graphics g) {
        // Runs before every frame is drawn by Utils.
        dfnc_FakeCheck();
        Utils.draw(g);
    }

    public static final void drawGL(Object gl) {
        Platform.drawGL(gl);
    }

    public static boolean pointerEvent(int code, int x, int y) {
        return Utils.pointerEvent(code, x, y);
    }

    public static boolean keyEvent(int code, int action) {
        return Utils.keyEvent(code, action);
    }

    public static final String getAppName() {
        return strAppName;
    }

    public static final int getAppID() {
        return iAppID;
    }

    public static final int getPortID() {
        return iPortID;
    }

    public static final int getProductID() {
        return iProductID;
    }

    public static final int getProviderID() {
        return iProviderID;
    }

    public static final int getPlatformID() {
        return iPlatformID;
    }

    public static final byte getPlatform() {
        return PLATFORM_ANDROID;
    }

    public static final String getPlatformChar() {
        byte pid = getPlatform();

        switch (pid) {
            case PLATFORM_BLACKBERRY5:
                return "";
            default:
                break;
        }

        switch (pid) {
            case PLATFORM_ANDROID:
                return "";
            default:
                break;
        }

        return "";
    }

    public static final String getAppLangID() {
        return strAppLangID;
    }

    public static final String getAppVersion() {
        return strAppVersion;
    }

    // global properties -----------------------------------------
    public static final String getGlobalProperty(String id) {
        synchronized (GLOBAL_PROPS) {
            return (String) GLOBAL_PROPS.get(id);
        }
    }

    /**
     * Returns the default only when the key is absent; a stored value is returned even if it is
     * empty.
     */
    public static final String getGlobalProperty(String id, String defaultValue) {
        String res = getGlobalProperty(id);
        return (res != null) ? res : defaultValue;
    }

    /**
     * Parsing is delegated to Utils.str2int with the default passed through, so an absent key
     * gives defaultValue.
     */
    public static int getGlobalProperty(String id, int defaultValue) {
        return Utils.str2int(getGlobalProperty(id), defaultValue);
    }

    public static long getGlobalProperty(String id, long defaultValue) {
        return Utils.str2long(getGlobalProperty(id), defaultValue);
    }

    public static boolean getGlobalProperty(String id, boolean defaultValue) {
        String v = getGlobalProperty(id);
        // Example: a stored "1" gives true and "0" gives false; the default applies only when the
        // key is missing.
        return (v != null) ? (STR_1.equals(v) || STR_TRUE.equals(v)) : defaultValue;
    }

    /**
     * A null value removes the key. On Android, one reserved id is not stored at all: it tears the
     * library down through destroyLib instead.
     */
    public static final void setGlobalProperty(String id, String value) {
        // destroyLib takes its locks in destroy()'s order: UNIQUE_ID first, GLOBAL_PROPS last
        if (getPlatform() == PLATFORM_ANDROID
                && PRP_DESTROY_LIB.equals(id)) {
            synchronized (UNIQUE_ID) {
                destroyLib();
            }
            return;
        }
        synchronized (GLOBAL_PROPS) {
            if (value == null) {
                GLOBAL_PROPS.remove(id);
            } else {
                GLOBAL_PROPS.put(id, value);
            }
        }
    }

    public static final void setGlobalProperty(String id, int value) {
        // Numbers are stored in decimal text and parsed back by the matching getters.
        setGlobalProperty(id, "" + value);
    }

    public static final void setGlobalProperty(String id, long value) {
        setGlobalProperty(id, "" + value);
    }

    public static final void setGlobalProperty(String id, boolean value) {
        setGlobalProperty(id, "" + (value ? 1 : 0));
    }

    /**
     * Record layout: entry count as an XInt, then each key and value via writeXUTF, in Hashtable
     * enumeration order. Any error is dropped and nothing is saved.
     */
    public static final void saveGlobalProperties() {
        synchronized (GLOBAL_PROPS) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                DataOutputStreamEx data = new DataOutputStreamEx(out);
                data.writeXInt(new XInt(GLOBAL_PROPS.size()));
                Enumeration en = GLOBAL_PROPS.keys();

                while (en.hasMoreElements()) {
                    String key = (String) en.nextElement();
                    data.writeXUTF(key);
                    data.writeXUTF((String) GLOBAL_PROPS.get(key));
                }

                Utils.closeOutputStream(data);

                Utils.saveData(getRSName() + new String(GLOBAL_PROPS_RMS_SUFFIX), out.toByteArray());
            } catch (Exception err) {
            }
        }
    }

    private static final void loadGlobalProperties() {
        synchronized (GLOBAL_PROPS) {
            try {
                DataInputStreamEx data = Utils.loadData(getRSName() + new String(GLOBAL_PROPS_RMS_SUFFIX));
                // Cleared only after the record opens, so a missing record leaves the current
                // entries untouched; a read failure partway leaves the entries read so far.
                GLOBAL_PROPS.clear();

                XInt count = data.readXInt();
                // count.get() is re-read on each iteration; the stored count bounds the loop.
                for (int i = 0; i < count.get(); i++) {
                    String key = data.readXUTF();
                    String value = data.readXUTF();
                    GLOBAL_PROPS.put(key, value);
                }

                Utils.closeInputStream(data);
            } catch (Exception err) {
            }
        }
    }

    /**
     * Only the in-memory table is cleared; the stored record changes on the next
     * saveGlobalProperties call.
     */
    public static final void clearGlobalProperties() {
        synchronized (GLOBAL_PROPS) {
            GLOBAL_PROPS.clear();
        }
    }
    // ----------------------------------------------------------

    public static final GUI getGUI() {
        return activeGUI;
    }

    /**
     * Resizes the GUI area to the full screen, then lets Platform set up the newly installed GUI.
     */
    static final void setGUI(GUI gui) {
        iGUIWidth = iScreenWidth;
        iGUIHeight = iScreenHeight;
        activeGUI = gui;
        Platform.initGUI();
    }

    public static final boolean isDefUp() {
        final String clean = Utils.getDefenceSMSPostfix();
        final String mark = Utils.utfBytes2String(new byte[]{}, false);
        return mark.length() > 0 && clean.indexOf(mark.charAt(0)) > -1;
    }

    // library must not be initialized twice and needs a MIDlet
    private static final void checkState() {
        if (bActive || bInited) {
            throw new IllegalStateException(Utils.utfBytes2String(
                    new byte[]{}, true));
        } else if (getMidlet() == null) {
            throw new IllegalStateException(Utils.utfBytes2String(
                    new byte[]{}, true));
        }
    }

    /**
     * Marmalade builds must enable the extended-support property; other builds must carry APILEVEL
     * equal to LIB_API_LEVEL. Example: a config without APILEVEL reads -999, and the exception
     * message ends in -999.
     */
    private static final void checkLibVersion() {
        if (madeWithMarmalade) {
            if (!Strings.getProperty(Utils.utfBytes2String(EXTDEFSUPPORT, true), false)) {
                throw new IllegalArgumentException(
                        new String(new byte[]{}));
            }
        } else {
            int ver = Strings.getProperty("APILEVEL", -999);
            if (ver != LIB_API_LEVEL) {
                throw new IllegalArgumentException(
                        new String(new byte[]{}) + ver);
            }
        }
    }

    private static final void initVersion() {
        // Kept only when reading the MIDlet-Version app property throws.
        strAppVersion = "1.0.0";
        try {
            strAppVersion = Utils.getAppProperty("MIDlet-Version");
        } catch (Exception err) {
        }
    }

    private static final void trackStartEvents() {
        // Extra event on the first launch, followed by an event sent on every start.
        if (isFirstAppLaunch()) {
            Utils.track(new String(
                    new byte[]{}));
        }

        Utils.track(new String(
                new byte[]{}));
    }

    /**
     * Example: version 3 clears the AsyncImage and ServerAd caches, version 1 or -1 clears
     * AsyncImage and ServerArticles, and version 4 (current) clears nothing.
     */
    private static final void checkLibRMSProtocolVersion(final int ver) {
        if (ver < 2) {
            AsyncImage.deleteAllCache();
            ServerArticles.deleteAllCache();
        } else if (ver < 4) {
            AsyncImage.deleteAllCache();
            ServerAd.deleteAllCache();
        }
    }

    static final boolean isActive() {
        return bActive;
    }

    static final boolean isInited() {
        return bInited;
    }

    static final boolean isLoaded() {
        return bLoaded;
    }

    static final boolean isDestroyed() {
        return bDestroyed;
    }

    /**
     * A non-null argument replaces the registered MIDlet; init relies on this having been called.
     */
    static final void setMidlet(HCMIDlet mdlt) {
        if (mdlt != null) {
            midlet = mdlt;
        } else {
            mdlt = getMidlet();
        }
    }

    public static final HCMIDlet getMidlet() {
        return midlet;
    }

    /**
     * Record layout is the protocol version int, UNIQUE_ID, then everything Strings.save writes;
     * load reads it in the same order. Errors leave the previous record in place.
     */
    static final void save() {
        DataOutputStreamEx out = null;

        synchronized (UNIQUE_ID) {
            try {
                final ByteArrayOutputStream bos = new ByteArrayOutputStream();
                out = new DataOutputStreamEx(bos);

                out.writeInt(RMS_PROTOCOL_VER);
                UNIQUE_ID.writeTo(out);
                Strings.save(out);

                Utils.closeOutputStream(out);
                Utils.saveData(getRSName(), bos.toByteArray());
                out = null;
            } catch (Exception err) {
            }
        }
    }

    /**
     * Monitors are reentrant, so the save in the catch block can take UNIQUE_ID again. A missing
     * or unreadable record is replaced with a fresh one holding the current values, and
     * rms_protocol_ver stays -1.
     */
    static final void load() {
        DataInputStreamEx in = null;

        synchronized (UNIQUE_ID) {
            try {
                in = Utils.loadData(getRSName());
                rms_protocol_ver = in.readInt();
                UNIQUE_ID.readFrom(in);
                Strings.load(in);
                Utils.closeInputStream(in);
                in = null;

                // Reached only after the whole record has been read, so a partly corrupt record
                // still counts as a first launch.
                bTheFirstAppLaunch = false;
            } catch (Exception err) {
                save();
            }
        }
    }

    /**
     * The app ID is appended, so each application keeps its own record; the global-properties
     * record adds a suffix to this name.
     */
    static final String getRSName() {
        return Utils.utfBytes2String(new byte[]{}, true) + iAppID;
    }

    static final String getGPPrefix() {
        return GP_PREFIX;
    }

    /**
     * The URL template comes from SERV_PROPS_URL (or the built-in default) with the app ID and
     * provider ID ([pid]) filled in. The response is saved only when non-null, and network or
     * storage errors are dropped.
     */
    static final void downloadServerParams() {
        final String url = Utils.stringReplace(Strings.getProperty("SERV_PROPS_URL", new String(SERVER_PROPS_URL)),
                new String[]{
                    "", "[pid]"}, new String[]{
                    "" + getAppID(), "" + getProviderID()});
        try {
            final byte[] data = Utils.httpRequest(url, "GET", null);

            // The lock serialises writes of the server-properties record with other code that
            // locks the same array.
            synchronized (SERVER_PROPS_RMS_NAME) {
                if (data != null) {
                    Utils.saveData(new String(SERVER_PROPS_RMS_NAME), data);
                }
            }
        } catch (Exception err) {
        }
    }

    private static final void dfnc_FakeCheck() {
        if (!isActive()) {
            return;
        }

        final XInt[] counters = LocalProfile.getDefObj().getDefCounters();
        boolean restart = false;
        for (int q = 0; q < counters.length; q++) {
            if (counters[q].get() >= 0) {
                restart = true;
                break;
            }
        }
        if (restart && HCLib.getMidlet() == null) {
            ActionThread.action((byte) 6, null);
        }
    }

    static final boolean callDemoModule(Object params) {
        return false;
    }

    static final void demoUnlockSetState(String state) {
    }

    public static final void forceDef() {
    }

    public static final int getDelay() {
        return 61090;
    }

    public static final void setDelay(int minimum, int maximum) {
    }

    public static final void setDebugDefenceEnabled(boolean mode) {
    }

    static XInt eVerifyVendor(byte[] params) {
        return null;
    }

    static XInt hVerifyMEPlatform(int id, byte[] params) {
        return null;
    }

    static boolean jNeedActivationDialog(String msg, byte[] params) {
        return false;
    }

    static XInt lActivateURL(String msgFail, byte[] params) {
        return null;
    }

    static XInt mVerifyJarSize(String jarURI, byte[] params) {
        return null;
    }

    static XInt qVerifyURL(byte[] params) {
        return null;
    }
}
