/*
 * Gathers the SDK's static helpers. update runs once per frame: it drains a task queue that any
 * thread fills through scheduleUpdateTask, then updates the GUI; init clears that queue. Drawing
 * and input go to HCLib.getGUI() and do nothing, or answer false, without a GUI. The dialog
 * helpers show a box on that GUI and block the caller until its CommonResultListener gets a
 * result. Storage maps record names to files in the application's files directory, and the HTTP
 * helpers return whole response bodies.
 */
package com.jalrorel.sdk;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.jalrorel.sdk.android.AppCtrl;
import com.jalrorel.sdk.gui.Button;
import com.jalrorel.sdk.gui.GUI;
import com.jalrorel.sdk.gui.Label;
import com.jalrorel.sdk.gui.RenderContext;
import com.jalrorel.sdk.gui.TextInput;
import com.jalrorel.sdk.gui.WindowController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * SDK helpers: strings and bytes, private storage, HTTP, dialogs over the active GUI, input and
 * drawing routed to the active GUI, tasks run on the update thread, analytics, defence counters.
 */
public final class Utils {

    private Utils() {
    }

    // ---------------------------------------------------------------- defence

    /** Delay before the defence starts, read from the SDK settings (Strings.initMainProps). */
    static long DEFENCE_START_DELAY = 0L;

    /** Names, in the Strings table, the key under which HCLib.init stores DEFENCE_KEYS. */
    static final CRC32 dfnce_key_for_keys_of_keys = new CRC32();

    static final XInt dfnc_XInt = XInt.createDefXInt(0);

    /** One counter per HCLib.DK_* index. */
    private static final XInt[] DEF_COUNTERS = XInt.createArray(6, 0);

    /**
     * Returns the shared array itself, not a copy, so changing a counter here changes the one this
     * class holds.
     */
    static final XInt[] getDefCounters() {
        return DEF_COUNTERS;
    }

    /**
     * The index of every defence counter that holds a result; HCLib.isDefUp looks for its marker
     * in it.
     */
    static final String getDefenceSMSPostfix() {
        final XInt[] counters = Strings.getDefCounters();
        final StringBuffer sb = new StringBuffer();
        // Each nonzero counter adds its index as a digit: with counters 0 and 2 set the result is
        // "02".
        for (int i = 0; i < counters.length; i++) {
            if (counters[i].get() != 0) {
                sb.append((char) ('0' + i));
            }
        }
        return sb.toString();
    }

    static final String getDefString() {
        return getDefenceSMSPostfix();
    }

    /**
     * Defence hook run before profile saves and server replies; like the other defence hooks of
     * this SDK (HCLib.forceDef, Platform.trackDefenceDialog) it has no body here.
     */
    static final void dfnc_Check() {
    }

    // ---------------------------------------------------------------- life cycle

    private static final Vector UPDATE_TASKS = new Vector();
    private static RenderContext renderContext = null;

    static final void init() {
        // Tasks queued before this call are dropped and never run.
        synchronized (UPDATE_TASKS) {
            UPDATE_TASKS.removeAllElements();
        }
        // The next draw then builds a new RenderContext on the Graphics it gets.
        renderContext = null;
    }

    /**
     * Per-frame work (HCLib.update): platform, purchase results, banners, articles, tasks
     * scheduled for the update thread, then the GUI.
     */
    static final void update() {
        // While HCLib is inactive nothing below runs, and scheduled tasks keep waiting in the
        // queue.
        if (!HCLib.isActive()) {
            return;
        }
        Platform.update(System.currentTimeMillis());
        MonetizationProfile.updatePurchaserProfile();
        ServerAd.update();
        ServerArticles.update();

        Object[] tasks = null;
        // The queue is copied and emptied under its lock and the tasks run after the lock is
        // released, so a task may call scheduleUpdateTask itself; what it schedules runs on the
        // following update.
        synchronized (UPDATE_TASKS) {
            if (UPDATE_TASKS.size() > 0) {
                tasks = new Object[UPDATE_TASKS.size()];
                UPDATE_TASKS.copyInto(tasks);
                UPDATE_TASKS.removeAllElements();
            }
        }
        if (tasks != null) {
            for (int i = 0; i < tasks.length; i++) {
                final Object[] task = (Object[]) tasks[i];
                // Each task is caught on its own, so one failing listener does not stop the rest
                // or the GUI update.
                try {
                    ((OnResultListener) task[0]).onResult(task[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The GUI is updated after the queued tasks, within the same frame.
        final GUI gui = HCLib.getGUI();
        if (gui != null) {
            gui.onUpdate();
        }
    }

    /** Runs listener.onResult(data) on the update thread, at the next HCLib.update. */
    static final void scheduleUpdateTask(OnResultListener listener, Object data) {
        synchronized (UPDATE_TASKS) {
            // Stored as a {listener, data} pair that update unpacks by position.
            UPDATE_TASKS.addElement(new Object[] {listener, data});
        }
    }

    // ---------------------------------------------------------------- drawing and input

    static final void draw(Graphics g) {
        // Platform drawing happens even when no GUI is set.
        Platform.draw(g);
        final GUI gui = HCLib.getGUI();
        if (gui == null) {
            return;
        }
        // One RenderContext is kept across frames; only its Graphics is replaced, since each draw
        // may get a different Graphics object.
        if (renderContext == null) {
            renderContext = new RenderContext(g);
        }
        renderContext.setGraphics(g);
        gui.onDraw(renderContext);
    }

    static final boolean pointerEvent(int event, int x, int y) {
        final GUI gui = HCLib.getGUI();
        // false when there is no GUI or the GUI did not take the event.
        return gui != null && gui.onPointerEvent(event, x, y);
    }

    /** The key code is turned into a HCLib.KEY_ACTION_* by the midlet before the GUI gets it. */
    static final boolean keyEvent(int event, int keyCode) {
        final GUI gui = HCLib.getGUI();
        if (gui == null) {
            return false;
        }
        final HCMIDlet midlet = HCLib.getMidlet();
        // Without a midlet the raw key code reaches the GUI unchanged.
        final int action = midlet != null ? midlet.getKeyAction(keyCode) : keyCode;
        return gui.onKeyEvent(event, action);
    }

    static final boolean isScreenBlocked() {
        final GUI gui = HCLib.getGUI();
        return gui != null && gui.isActive();
    }

    static final void setAppOnBackground(boolean onBackground) {
        final GUI gui = HCLib.getGUI();
        if (gui != null) {
            gui.setAppOnBackground(onBackground);
        }
    }

    static final boolean isAppOnBackground() {
        final GUI gui = HCLib.getGUI();
        return gui != null && gui.isAppOnBackground();
    }

    // ---------------------------------------------------------------- dialogs (block the caller)

    private static final Label label(String text) {
        // A null text gives a null label rather than an empty one, and that null is what the box
        // receives.
        return text == null ? null : new Label(text);
    }

    private static final Button button(String text) {
        // Same rule for buttons: null text passes null, not an empty button.
        return text == null ? null : new Button(text, null, null, null);
    }

    static final Object waitResult(CommonResultListener listener) {
        // Blocks the calling thread until the listener receives the dialog's result.
        return listener.waitResult();
    }

    static final void showMessage(String title, String text, String ok) {
        final CommonResultListener listener = new CommonResultListener();
        // The ok button is built directly, so unlike title and text it is made even for a null ok.
        HCLib.getGUI().showMessageBox(label(title), label(text), new Button[] {new Button(ok, null, null, null)}, listener);
        waitResult(listener);
    }

    static final void showShortMessage(String text, boolean longTime) {
        Platform.showToast(text, longTime);
    }

    /** true when the ok button was chosen. */
    static final boolean getUserChoise(String title, String text, String ok, String cancel) {
        final CommonResultListener listener = new CommonResultListener();
        // Button 0 is ok and 1 is cancel; a result of Integer 0 gives true, while Integer 1, null
        // or any non-Integer gives false.
        HCLib.getGUI().showMessageBox(label(title), label(text), new Button[] {new Button(ok, null, null, null),
                new Button(cancel, null, null, null)}, 1,
                listener);
        final Object result = waitResult(listener);
        return result instanceof Integer && ((Integer) result).intValue() == 0;
    }

    /** The index of the chosen item, or -1 when cancelled. */
    static final int getUserChoise(String title, String text, String[] items, String ok, String cancel) {
        // One button per item, in the items' order, so the index the box returns matches the items
        // array.
        final Button[] buttons = new Button[items.length];
        for (int i = 0; i < items.length; i++) {
            buttons[i] = new Button(items[i], null, null, null);
        }
        final CommonResultListener listener = new CommonResultListener();
        HCLib.getGUI().showSelectBox(label(title), label(text), buttons, true, button(ok), button(cancel), listener);
        final Object result = waitResult(listener);
        // Any non-Integer result becomes -1.
        return result instanceof Integer ? ((Integer) result).intValue() : -1;
    }

    /** The text entered, or null when cancelled. */
    static final String getUserInput(String title, String text, String inputLabel, String value, int maxSize,
            String ok, String cancel) {
        final TextInput[] inputs = new TextInput[] {
            new TextInput(inputLabel, value, true, false, null, null, maxSize)};
        final CommonResultListener listener = new CommonResultListener();
        HCLib.getGUI().showInputBox(label(title), label(text), inputs, button(ok), button(cancel), listener);
        final Object result = waitResult(listener);
        // A non-null result is taken as the TextInput array that was shown, and the first input's
        // text is returned.
        return result != null ? ((TextInput[]) result)[0].text : null;
    }

    static final WindowController showProgressDialog() {
        // The returned controller is the handle that hideProgressDialog closes.
        return HCLib.getGUI().showWaitScreen(null, null);
    }

    static final void hideProgressDialog(WindowController dialog) {
        if (dialog != null) {
            dialog.close();
        }
    }

    /** Result of the rate-me dialog: 0 opens the application's store page. */
    static final void processRateMe(int choice) {
        if (choice == 0) {
            // Builds a market: URL from this application's package name.
            openBrowser("market://details?id=" + AppCtrl.context.getPackageName());
        }
    }

    // ---------------------------------------------------------------- platform

    public static final boolean openBrowser(String url) {
        return Platform.openBrowser(url);
    }

    public static final boolean sendSMS(String phone, String text) {
        return Platform.sendSMS(phone, text);
    }

    public static final InputStream getResourceAsStream(String name) {
        // A cached copy of the resource is tried first; the platform's own lookup is the fallback
        // when it gives null.
        InputStream is = Platform.getCachedResourceAsStream(name);
        if (is == null) {
            is = Platform.getResourceAsStream(name);
        }
        return is;
    }

    static final String getAppProperty(String key) {
        String value = Platform.getAppProperty(key);
        // Only MIDlet-Version has a fallback, the package's versionName from the PackageManager;
        // any exception there leaves null.
        if (value == null && "MIDlet-Version".equals(key)) {
            try {
                value = AppCtrl.context.getPackageManager()
                        .getPackageInfo(AppCtrl.context.getPackageName(), 0).versionName;
            } catch (Exception e) {
            }
        }
        return value;
    }

    static final String getDeviceID() {
        String id = null;
        try {
            // Reads Settings.Secure.ANDROID_ID; a thrown exception or a null id both give "".
            id = Settings.Secure.getString(AppCtrl.context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
        return id == null ? "" : id;
    }

    static final String getDeviceName() {
        return Platform.getDeviceName();
    }

    static final String getSystemLocale() {
        return java.util.Locale.getDefault().getLanguage();
    }

    /** The operator of the SIM (MCC and MNC), or null. */
    static final String getSMSC() {
        try {
            // getSimOperator gives the MCC and MNC digits of the SIM; an empty answer is turned
            // into null, as is any exception.
            final String op = ((TelephonyManager) AppCtrl.context.getSystemService(Context.TELEPHONY_SERVICE))
                    .getSimOperator();
            return (op == null || op.length() == 0) ? null : op;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * param holds records separated by ';', each "region,number,prefix,price,update type,confirm
     * flag". The record whose region starts the operator wins; an empty region or "*" fits any
     * operator. null when none fits.
     */
    static final String[] parseSMSParams(String param, String operator) {
        if (param == null) {
            return null;
        }
        final String[] records = splitString(param, ';');
        String[] fallback = null;
        // Example: with records "111,1234,A,10,1,0" and "*,5555,B,5,1,0", operator "11105" gets
        // the first record by prefix, while operator "22201" gets the second as fallback.
        for (int i = 0; i < records.length; i++) {
            final String[] fields = splitString(records[i], ',');
            final String[] res = new String[6];
            // Missing fields stay null and fields past the sixth are dropped; each kept field is
            // trimmed.
            for (int f = 0; f < res.length && f < fields.length; f++) {
                res[f] = fields[f].trim();
            }
            // A record without a number is skipped, wildcard or not.
            if (res[1] == null || res[1].length() == 0) {
                continue;
            }
            final String region = res[0];
            if (region == null || region.length() == 0 || "*".equals(region)) {
                // Only the first wildcard record is kept, and a later record whose region matches
                // still wins over it.
                if (fallback == null) {
                    fallback = res;
                }
            } else if (operator != null && operator.startsWith(region)) {
                return res;
            }
        }
        return fallback;
    }

    public static final void track(String event) {
        track(event, null);
    }

    public static final void track(String event, String params) {
        Analytics.track(event, params);
    }

    public static final void debug_print(String text, String tag) {
        // Logs only when HCLib.DEBUG is set.
        if (HCLib.DEBUG) {
            android.util.Log.d(tag, text);
        }
    }

    public static final void debug_print(String text, boolean newLine) {
        // Writes to System.out whether or not HCLib.DEBUG is set.
        System.out.print(newLine ? text + "\n" : text);
    }

    public static final void sleep(long ms) {
        try {
            // An interrupt is swallowed: the sleep may end early and the interrupted flag stays
            // cleared.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    public static final void gc() {
        System.gc();
    }

    // ---------------------------------------------------------------- private storage

    /** Record names become file names in the application's private files directory. */
    private static final File dataFile(String name) {
        // Letters, digits, '.' and '-' are kept and every other char becomes "_hex_": "score 1"
        // gives "rs_score_20_1" and '/' gives "_2f_", so no name reaches outside the files
        // directory; '_' itself is escaped, so distinct names give distinct files.
        final StringBuffer sb = new StringBuffer("rs_");
        for (int i = 0; i < name.length(); i++) {
            final char c = name.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '.' || c == '-') {
                sb.append(c);
            } else {
                sb.append('_').append(Integer.toHexString(c)).append('_');
            }
        }
        return new File(AppCtrl.context.getFilesDir(), sb.toString());
    }

    static final void saveData(String name, byte[] data) {
        FileOutputStream out = null;
        try {
            // Any earlier contents of the record are replaced; an IOException is only printed, so
            // the caller gets no sign that a save failed.
            out = new FileOutputStream(dataFile(name));
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeOutputStream(out);
        }
    }

    /** null when the record does not exist. */
    static final DataInputStreamEx loadData(String name) {
        final File f = dataFile(name);
        // A missing record, or a path that is not a regular file, gives null.
        if (!f.isFile()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(f);
            // The whole file is read into memory and served from that copy, so the file is closed
            // before the caller reads; a short read or any IOException also gives null.
            final byte[] data = new byte[(int) f.length()];
            new DataInputStream(in).readFully(data);
            return new DataInputStreamEx(new ByteArrayInputStream(data));
        } catch (IOException e) {
            return null;
        } finally {
            closeInputStream(in);
        }
    }

    static final void deleteData(String name) {
        // The delete result is ignored, so deleting a missing record is not an error.
        dataFile(name).delete();
    }

    /**
     * Close errors are ignored so these helpers can run in finally blocks; a null argument is
     * skipped.
     */
    public static final void closeInputStream(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (Exception e) {
            }
        }
    }

    static final void closeOutputStream(OutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (Exception e) {
            }
        }
    }

    static final void closeConnection(HttpConnection connection) {
        if (connection != null) {
            try {
                connection.close();
            } catch (Exception e) {
            }
        }
    }

    // ---------------------------------------------------------------- HTTP

    /** Opens the connection and sends post (if any); the caller reads and closes it. */
    static final HttpConnection httpConnection(String url, String method, byte[] post) throws IOException {
        final HttpConnection http = (HttpConnection) Http.openConnection(url, Connector.READ_WRITE);
        try {
            http.setRequestMethod(method == null ? HttpConnection.GET : method);
            if (post != null) {
                // A body is sent form-encoded with its length declared, and its stream is closed
                // before the response is asked for.
                http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                http.setRequestProperty("Content-Length", "" + post.length);
                final OutputStream out = http.openDataOutputStream();
                out.write(post);
                out.close();
            }
        } catch (IOException e) {
            // On a failure while sending, the connection is closed before the exception goes on;
            // on success the caller owns and must close it.
            closeConnection(http);
            throw e;
        }
        return http;
    }

    /** The response body for HTTP 200; null for any other code or failure. */
    static final byte[] httpRequest(String url, String method, byte[] post) {
        HttpConnection http = null;
        InputStream in = null;
        try {
            http = httpConnection(url, method, post);
            // Redirects and error codes alike give null without reading the body.
            if (http.getResponseCode() != HttpConnection.HTTP_OK) {
                return null;
            }
            in = http.openInputStream();
            final ByteArrayOutputStream bos = new ByteArrayOutputStream();
            final byte[] buf = new byte[4096];
            int n;
            // Reads until read returns -1 at the end of the body.
            while ((n = in.read(buf)) > 0) {
                bos.write(buf, 0, n);
            }
            return bos.toByteArray();
        } catch (Exception e) {
            // Any exception, not just IOException, gives null; finally closes the stream and then
            // the connection.
            return null;
        } finally {
            closeInputStream(in);
            closeConnection(http);
        }
    }

    static final String urlEncode(String s) {
        if (s == null) {
            return "";
        }
        try {
            // Spaces become '+' and other reserved chars percent escapes: "a b&c" gives "a+b%26c".
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            // If encoding fails the text is returned as it is.
            return s;
        }
    }

    // ---------------------------------------------------------------- strings and bytes

    /**
     * lenPrefixed: the bytes start with a two-byte length and hold modified UTF-8, as
     * DataOutput.writeUTF writes them; without the prefix they are plain UTF-8. An array too
     * short to hold a length gives the same "" as an empty array.
     */
    static final String utfBytes2String(byte[] b, boolean lenPrefixed) {
        if (b == null) {
            return null;
        }
        try {
            if (lenPrefixed) {
                if (b.length < 2) {
                    return "";
                }
                // readUTF reads the two-byte length, then that many bytes; bytes after them are
                // ignored, and a length past the end of the array raises EOFException, which gives
                // "".
                return new DataInputStream(new ByteArrayInputStream(b)).readUTF();
            }
            return new String(b, "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    static final byte[] string2UtfBytes(String s, boolean lenPrefixed) {
        if (s == null) {
            return null;
        }
        try {
            if (lenPrefixed) {
                final ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // writeUTF prefixes the encoded length; text whose encoding exceeds 65535 bytes
                // throws UTFDataFormatException, which gives null.
                new DataOutputStream(bos).writeUTF(s);
                return bos.toByteArray();
            }
            return s.getBytes("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Lowercase digits shared by bytesToHex and MD5.
     */
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /** Each byte XORed with the low byte of xorKey, as two hex digits. */
    static final String bytesToHex(byte[] data, int xorKey) {
        final char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // Byte 0x41 with xorKey 1 gives 0x40, written "40"; the & 0xFF drops the sign and any
            // higher bits of the key.
            final int v = (data[i] ^ xorKey) & 0xFF;
            out[i * 2] = HEX[v >> 4];
            out[i * 2 + 1] = HEX[v & 0x0F];
        }
        return new String(out);
    }

    /** Reverses bytesToHex; lenPrefixed puts a two-byte length before the bytes. */
    static final byte[] hexToBytes(String hex, int xorKey, boolean lenPrefixed) {
        // An odd trailing digit is ignored, and a pair that is not hex throws
        // NumberFormatException.
        final int len = hex.length() / 2;
        final int off = lenPrefixed ? 2 : 0;
        final byte[] out = new byte[len + off];
        if (lenPrefixed) {
            // Big-endian length: "41" with key 1 and a prefix gives {0, 1, 0x40}, which readUTF
            // can read; only the low 16 bits of len fit.
            out[0] = (byte) (len >> 8);
            out[1] = (byte) len;
        }
        for (int i = 0; i < len; i++) {
            final int v = Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
            out[off + i] = (byte) (v ^ xorKey);
        }
        return out;
    }

    /**
     * Coded application properties: Base64, then each byte XORed with the previous coded byte,
     * starting with 49 (the same coding as the demo module's properties).
     */
    static final byte[] decodeSecretToBytes(String coded) {
        // Text that is not Base64 throws IllegalArgumentException from decode, and it is not
        // caught here.
        final byte[] in = Base64Coder.decode(coded);
        final byte[] out = new byte[in.length];
        int prev = 49;
        for (int i = 0; i < in.length; i++) {
            // prev holds the previous coded byte, not the decoded one: coded bytes a, b, c give
            // 49^a, a^b, b^c.
            out[i] = (byte) (prev ^ in[i]);
            prev = in[i];
        }
        return out;
    }

    /** UTF-8 bytes of text XORed with the UTF-8 bytes of key, repeated. */
    static final byte[] encodeXOR(String text, String key) {
        final byte[] data = string2UtfBytes(text, false);
        xor(data, string2UtfBytes(key, false));
        return data;
    }

    static final String decodeXOR(byte[] data, String key) {
        // Works on a copy, so the caller's array keeps its bytes.
        final byte[] copy = new byte[data.length];
        System.arraycopy(data, 0, copy, 0, data.length);
        xor(copy, string2UtfBytes(key, false));
        return utfBytes2String(copy, false);
    }

    private static final void xor(byte[] data, byte[] key) {
        // With a null or empty key the bytes stay unchanged, so encodeXOR then returns plain
        // UTF-8.
        if (key == null || key.length == 0) {
            return;
        }
        for (int i = 0; i < data.length; i++) {
            // The key repeats: with a three-byte key, data byte 3 (counting from 0) uses key byte
            // 0 again.
            data[i] ^= key[i % key.length];
        }
    }

    /** Lowercase hex of the MD5 of the UTF-8 text. */
    static final String MD5(String text) {
        try {
            // Any failure, for example a missing MD5 provider, gives "".
            final byte[] hash = MessageDigest.getInstance("MD5").digest(string2UtfBytes(text, false));
            final char[] out = new char[hash.length * 2];
            for (int i = 0; i < hash.length; i++) {
                // The mask undoes sign extension: byte -1 (0xFF) gives "ff".
                out[i * 2] = HEX[(hash[i] >> 4) & 0x0F];
                out[i * 2 + 1] = HEX[hash[i] & 0x0F];
            }
            return new String(out);
        } catch (Exception e) {
            return "";
        }
    }

    public static final int str2int(String s, int def) {
        // Values outside the int range wrap: "4294967297" gives 1.
        return (int) str2long(s, def);
    }

    static final long str2long(String s, long def) {
        if (s == null) {
            return def;
        }
        try {
            // Surrounding spaces are trimmed; anything else that is not a decimal long, such as
            // "12a", gives def.
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Every occurrence of from; an empty or null from matches nothing. */
    public static final String stringReplace(String s, String from, String to) {
        if (s == null || from == null || from.length() == 0) {
            return s;
        }
        if (to == null) {
            to = "";
        }
        final StringBuffer sb = new StringBuffer();
        int start = 0;
        int pos;
        // The search resumes after each match in s, so inserted text is never searched again:
        // "aaa" with "aa" to "b" gives "ba".
        while ((pos = s.indexOf(from, start)) >= 0) {
            sb.append(s.substring(start, pos)).append(to);
            start = pos + from.length();
        }
        sb.append(s.substring(start));
        return sb.toString();
    }

    public static final String stringReplace(String s, String[] from, String[] to) {
        // Pairs apply in order, so later pairs see what earlier ones produced; extra entries in
        // the longer array are ignored.
        for (int i = 0; i < from.length && i < to.length; i++) {
            s = stringReplace(s, from[i], to[i]);
        }
        return s;
    }

    /** All parts, empty ones included; null gives an empty array. */
    static final String[] splitString(String s, char separator) {
        if (s == null) {
            return new String[0];
        }
        final Vector parts = new Vector();
        int start = 0;
        int pos;
        // "a,,b" gives "a", "" and "b", "" gives one empty part, and a trailing separator gives a
        // trailing empty part.
        while ((pos = s.indexOf(separator, start)) >= 0) {
            parts.addElement(s.substring(start, pos));
            start = pos + 1;
        }
        parts.addElement(s.substring(start));
        return vector2strArray(parts);
    }

    /**
     * Breaks text into lines no wider than width in font: at '\n', after the last space or
     * separator that fits, else before the first character that does not fit.
     */
    public static final Vector<String> splitText(String text, Font font, int width, char[] separators) {
        final Vector<String> lines = new Vector<String>();
        if (text == null) {
            return lines;
        }
        int start = 0;
        while (start < text.length()) {
            int end = start;
            int lastBreak = -1;
            // Example: "ab cd" where "ab c" fits but "ab cd" does not: the loop stops with end 4
            // and lastBreak 3, the line becomes "ab " trimmed to "ab", and "cd" follows.
            while (end < text.length() && text.charAt(end) != '\n'
                    && (end == start || font.stringWidth(text.substring(start, end + 1)) <= width)) {
                final char c = text.charAt(end);
                boolean sep = c == ' ';
                for (int i = 0; !sep && i < separators.length; i++) {
                    sep = separators[i] == c;
                }
                end++;
                if (sep) {
                    // lastBreak points past the separator, so the separator ends the current line.
                    lastBreak = end;
                }
            }
            // A line cut at '\n' is not trimmed, and the '\n' itself is skipped; a final '\n' adds
            // no empty line.
            if (end < text.length() && text.charAt(end) == '\n') {
                lines.addElement(text.substring(start, end));
                start = end + 1;
            } else {
                // Cuts at the last break only when text remains and a break lies after start;
                // otherwise the line is cut where the width ran out.
                if (end < text.length() && lastBreak > start) {
                    end = lastBreak;
                }
                // trim drops the space kept at the end and leading spaces the next line would
                // start with.
                lines.addElement(text.substring(start, end).trim());
                start = end;
            }
        }
        return lines;
    }

    static final String[] vector2strArray(Vector v) {
        final String[] out = new String[v.size()];
        v.copyInto(out);
        return out;
    }

    public static final boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    public static final boolean isLatinSmall(char c) {
        return c >= 'a' && c <= 'z';
    }

    public static final boolean isLatinCapital(char c) {
        return c >= 'A' && c <= 'Z';
    }

    private static final Random RANDOM = new Random();

    /** A value from min to max, both included. */
    static final int getRandomInt(int min, int max) {
        // Both bounds included; min equal to max returns min, and max below min makes nextInt
        // throw IllegalArgumentException.
        return min + RANDOM.nextInt(max - min + 1);
    }

    /** A trailing 8-byte CRC32 of the bytes before it; the data without it, or null if wrong. */
    static final byte[] checkCRC32(byte[] data) {
        if (data == null || data.length < 8) {
            return null;
        }
        final int len = data.length - 8;
        long stored = 0;
        for (int i = 0; i < 8; i++) {
            // The last 8 bytes are read big-endian; CRC32 fits in 32 bits, so the top four of them
            // must be zero to match. A 12-byte array holds 4 data bytes.
            stored = (stored << 8) | (data[len + i] & 0xFF);
        }
        final java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(data, 0, len);
        if (crc.getValue() != stored) {
            return null;
        }
        // Returns a copy of the data part, leaving the input array unchanged.
        final byte[] out = new byte[len];
        System.arraycopy(data, 0, out, 0, len);
        return out;
    }

    // ---------------------------------------------------------------- nested

    public static final class CRC32 {

        CRC32() {
        }

        /** CRC32 of the UTF-8 bytes of s. */
        static final long calculate(String s) {
            final java.util.zip.CRC32 crc = new java.util.zip.CRC32();
            crc.update(string2UtfBytes(s, false));
            return crc.getValue();
        }

        /** CRC32 of the bytes as lowercase hex, eight digits. */
        static final String toHex(byte[] data) {
            final java.util.zip.CRC32 crc = new java.util.zip.CRC32();
            crc.update(data);
            String hex = Long.toHexString(crc.getValue());
            // Pads to eight digits: value 0x1a2b gives "00001a2b".
            while (hex.length() < 8) {
                hex = "0" + hex;
            }
            return hex;
        }

        /** The keys stored in the Strings table under the key this object names (HCLib.init). */
        final byte[][] getDefKeys() {
            // Two lookups: this object gives the stored key, and that key gives the key arrays.
            return (byte[][]) Strings.getRawProperty(Strings.getRawProperty(this));
        }
    }

    public static final class Base64Coder {

        private static final char[] MAP1 =
                "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
        private static final byte[] MAP2 = new byte[128];

        static {
            for (int i = 0; i < MAP2.length; i++) {
                // -1 marks every char outside the alphabet, so value rejects it.
                MAP2[i] = -1;
            }
            for (int i = 0; i < 64; i++) {
                MAP2[MAP1[i]] = (byte) i;
            }
        }

        private Base64Coder() {
        }

        public static final String encodeString(String s) {
            return new String(encode(string2UtfBytes(s, false)));
        }

        public static final char[] encode(byte[] in) {
            // oDataLen counts the chars that carry data; the rest of each four-char group is '=':
            // one byte gives 2 data chars and "xx==", two bytes give 3 and "xxx=".
            final int oDataLen = (in.length * 4 + 2) / 3;
            final char[] out = new char[((in.length + 2) / 3) * 4];
            int ip = 0;
            int op = 0;
            while (ip < in.length) {
                final int i0 = in[ip++] & 0xff;
                // Bytes missing from the last group count as 0.
                final int i1 = ip < in.length ? in[ip++] & 0xff : 0;
                final int i2 = ip < in.length ? in[ip++] & 0xff : 0;
                out[op] = MAP1[i0 >>> 2];
                op++;
                out[op] = MAP1[((i0 & 3) << 4) | (i1 >>> 4)];
                op++;
                out[op] = op < oDataLen ? MAP1[((i1 & 0xf) << 2) | (i2 >>> 6)] : '=';
                op++;
                out[op] = op < oDataLen ? MAP1[i2 & 0x3F] : '=';
                op++;
            }
            return out;
        }

        /** Throws IllegalArgumentException on text that is not Base64. */
        public static final byte[] decode(String s) {
            int len = s.length();
            // Length must be a multiple of 4 with padding included, so unpadded "TWE" throws.
            if (len % 4 != 0) {
                throw new IllegalArgumentException("length");
            }
            // Trailing '=' are stripped before decoding: "TWE=" leaves 3 chars.
            while (len > 0 && s.charAt(len - 1) == '=') {
                len--;
            }
            // 3 data chars give 3 * 3 / 4 = 2 bytes, so the group's third byte is not written.
            final byte[] out = new byte[len * 3 / 4];
            int ip = 0;
            int op = 0;
            while (ip < len) {
                final int i0 = value(s.charAt(ip++));
                final int i1 = value(s.charAt(ip++));
                // Chars missing from the last group count as 0.
                final int i2 = ip < len ? value(s.charAt(ip++)) : 0;
                final int i3 = ip < len ? value(s.charAt(ip++)) : 0;
                out[op++] = (byte) ((i0 << 2) | (i1 >>> 4));
                if (op < out.length) {
                    out[op++] = (byte) (((i1 & 0xf) << 4) | (i2 >>> 2));
                }
                if (op < out.length) {
                    out[op++] = (byte) (((i2 & 3) << 6) | i3);
                }
            }
            return out;
        }

        private static final int value(char c) {
            // Chars at or above 128, and '=' inside the text, map to -1 and throw.
            final int v = c < 128 ? MAP2[c] : -1;
            if (v < 0) {
                throw new IllegalArgumentException("char " + c);
            }
            return v;
        }
    }
}
