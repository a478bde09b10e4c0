/*
 * Runs an activation check for the app and remembers a success on the device. init picks a check
 * type from a hex-encoded hashtable value. activateURL then either finds a stored encrypted
 * activation key, or runs a server check (an HTTP POST answered with a CRC32 sum), or runs an
 * Android Market licensing check whose result a background thread waits for. Outcomes are written
 * back into the shared hashtable under activateURLRes and reported to listeners. Failed checks
 * bump a persisted run counter that grants early runs a pass, triggers warnings and can close the
 * app. init must run before activateURL so that defType and the device and build IDs are set.
 */
package com.jalrorel.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;
import com.jalrorel.sdk.android.AppCtrl;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Hashtable;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * All state is static; the only instance is the Runnable started by drmActivateURL, which waits
 * for the license result on its own thread.
 */
class AndroidDefence implements Runnable {
  private static final int DEFTYPE_NONE = -1;
  private static final int DEFTYPE_HERO = 0;
  private static final int DEFTYPE_AMARKET = 1;

  private static final int PROTO_VERSION = 0;

  private static final byte[][] defParams = {};

  private static final byte[] cipherName = {};
  private static final byte[] RUN_COUNTER_KEY = {};
  private static final byte[] PURCHASE_CHECK_FAILED_EVENT = {};

  private static final String authValues = new String(new byte[]{});
  private static final String licenseCheckedAsInvalid = new String(new byte[]{});
  private static final String applicationError = new String(new byte[]{});
  private static final String dontAllow = new String(new byte[]{});

  /**
   * Starts as DEFTYPE_NONE and is changed only by init; while it stays -1, activateURL runs no
   * check.
   */
  private static int defType = -1;
  public static Hashtable htHashtable = null;
  public static OnResultListener defenceResultListener = null;
  public static OnResultListener defenceLogger = null;

  /**
   * Hashtable key under which activateURL and run store the signed outcome as an XInt.
   */
  public static byte[] activateURLRes = HCLib.activateURLRes;

  private static final byte[] SALT = {};

  private static final Object LICENSE_CHECK_RESULT_NONE = new Object();
  private static final Object LICENSE_CHECK_RESULT_ALLOW = new Object();
  private static final Object LICENSE_CHECK_RESULT_DONTALLOW = new Object();
  private static final Object LICENSE_CHECK_RESULT_ERROR = new Object();
  /**
   * Compared by identity against the four sentinels; volatile because the licensing callback
   * writes it while drmActivateURL and run poll it.
   */
  private static volatile Object license_check_result = LICENSE_CHECK_RESULT_NONE;
  private static LicenseChecker mChecker = null; // A reference to the license checker.

  /**
   * True while activateURL runs; run keeps waiting until it is false again, so the waiter cannot
   * finish before activateURL has written its own result.
   */
  private static boolean bActivateURLFunc = false;
  /**
   * Each drmActivateURL call resets both: iDRMDefCoef becomes -1 or 1 with the opposite sign of
   * its previous value, so these initial values matter only until the first call.
   */
  private static int iDRMDefTime = (HCLib.getDelay() / 2);
  private static int iDRMDefCoef = (HCLib.getDelay() * 2);

  private static final byte[] www_google_com = {};
  private static final byte[] jalrorel_com_ping = {};

  private static final byte[] defence_warning_message_en = {};
  private static final byte[] defence_warning_message_ru = {};

  private static final byte[] need_inet_connection = {};
  private static final byte[] need_inet_connection_ru = {};
  private static final byte[] need_setting_account = {};
  private static final byte[] warning = {};
  private static final byte[] warning_ru = {};
  private static final byte[] OK = "OK".getBytes();

  /**
   * Tri-state cache for inetConnectionIsOn; ICIO_NONE means not yet probed.
   */
  private static byte inetConnectionIsOnCache = 0;
  private static final byte ICIO_NONE = 0;
  private static final byte ICIO_ON = 1;
  private static final byte ICIO_OFF = 2;

  /**
   * Set by messageBox while a dialog with a button is open; the button handler clears it, which
   * releases the blocked caller.
   */
  private static volatile boolean bMessageBoxWait = false;
  private static volatile AlertDialog adMessageBox = null;
  private static boolean bRussianLang = false;

  static byte[] str_bdContentTypeName = {};
  static byte[] str_beContentTypeValue = {};
  static byte[] str_disableActivate = {};
  static String strErrorDesc = "";

  /**
   * Prefixes for the logged allow, don't-allow and error outcomes; the error prefix is followed by
   * the error code's ordinal.
   */
  private static String RES_ALLOW = new String(new byte[]{0x30, 0x20});
  private static String RES_DONT_ALLOW = new String(new byte[]{0x31, 0x20});
  private static String RES_ERROR = new String(new byte[]{0x32, 0x20});
  private static String RES_RUN_NUMBER = new String(new byte[]{});

  private static final byte[] buildIdFName = {};

  /**
   * Per-instance dialog texts used by run; drmActivateURL may replace needSettingAccountText
   * before starting the thread.
   */
  private String needInetConnectionText = new String(need_inet_connection);
  private String warningText = new String(warning);
  private String okText = new String(OK);
  private String needSettingAccountText = new String(need_setting_account);

  /**
   * Sets the language, device and build IDs, then decodes hash.get(key) from hex and compares it
   * with each defParams entry. A match at index ii selects enums[ii], so entries are ordered hero
   * first, Market second. Any exception, such as a missing key or bad hex, leaves defType
   * unchanged.
   */
  public static void init(Hashtable hash, String key, int type) {
    try {
      bRussianLang = new String(new byte[]{'r', 'u'}).equals(HCLib.getAppLangID());

      HCLib.uniqId = getDeviceId();
      HCLib.buildId = getBuildID();

      String s = (String) hash.get(key);
      String us = new String(Utils.hexToBytes(s, type, false));

      int[] enums = new int[] {DEFTYPE_HERO, DEFTYPE_AMARKET};
      for (int ii = 0; ii < defParams.length; ++ii) {
        if (us.equals(new String(defParams[ii]))) {
          defType = enums[ii];
          break;
        }
      }
    } catch (Exception exc) {
    }
  }

  /**
   * Returns true only when no valid activation key is stored, the key is present in hash and its
   * decoded value differs from str_disableActivate. With defType NONE the value is replaced by
   * str_disableActivate, so the result is false. A missing key always gives false.
   */
  public static boolean needDialog(Hashtable hash, String key, int type) {
    boolean result = false;

    if (!verifyActivationKey()) {
      result = true;
    }

    String us = (String) hash.get(key);

    if (us != null) {
      us = new String(Utils.hexToBytes(us, type, false));

      if (defType == DEFTYPE_NONE) {
        us = new String(str_disableActivate);
      }

      if (us.equals(new String(str_disableActivate))) {
        result = false;
      }
    }

    return us != null ? result : false;
  }

  /**
   * The magnitude is |HCLib.getDelay()| and the sign carries the outcome; the same value is stored
   * under activateURLRes. With delay 7: a valid stored key gives -7, negated in the catch to 7. A
   * key present in hash also gives 7. defType NONE gives -7. Otherwise the result is 7 times the
   * branch result, e.g. -7 when the branch returns -1.
   */
  public static int activateURL(Hashtable hash, String key, int type) {
    int iResult = Math.abs(HCLib.getDelay());
    int result = 1;

    try {
      bActivateURLFunc = true;

      if (verifyActivationKey()) {
        iResult = -iResult;
        hash.put(new String(activateURLRes), XInt.createDefXInt(iResult));
        // The thrown exception jumps to the catch, whose sign flip is part of the encoding, not
        // just error handling.
        throw new Exception();
      }

      String us = (String) hash.get(key);

      // The activation branches below are reached only when hash holds no value for key.
      if (us != null) {
        us = new String(Utils.hexToBytes(us, type, false));
        iResult = -iResult;
        throw new Exception();
      }

      if (defType == DEFTYPE_NONE) {
        throw new Exception();
      }

      switch (defType) {
        case DEFTYPE_HERO:
          result = heroActivateURL(us);
          break;

        case DEFTYPE_AMARKET:
          // Shared with the licensing policy and the waiter thread, which both write their results
          // into it.
          htHashtable = hash;
          result = drmActivateURL(us, defType);
          break;

        default:
          break;
      }

      iResult *= result;
    } catch (Exception exc) {
      iResult = -iResult;
    }

    hash.put(new String(activateURLRes), XInt.createDefXInt(iResult));
    bActivateURLFunc = false;

    // Only positive outcomes are reported here; run notifies the listener separately when the
    // license check fails.
    if (defenceResultListener != null && iResult > 0) {
	  defenceResultListener.onResult(true);
	}

    return iResult;
  }

  /**
   * Posts a zero byte, PROTO_VERSION and the build ID, then expects a long equal to the CRC32 of
   * product ID, build ID and port ID. On a match it returns -1 and stores the encrypted activation
   * key. Otherwise the run counter decides whether to pass anyway and whether to warn.
   */
  private static int heroActivateURL(String URL) {
    HttpConnection hc = null;
    DataOutputStream outDS = null;
    DataInputStream inDS = null;
    String res = "";
    int result = 1;
    String url = URL;
    String sNeedInet = "";
    String sWarning = "";
    String sOK = "";

    // Loads the dialog texts first; the Russian variants are length-prefixed modified UTF-8, hence
    // readUTF. A read failure leaves the remaining texts empty.
    NEEDIC:
    {
      try {
        if (bRussianLang) {
          DataInputStream dis = new DataInputStream(new ByteArrayInputStream(need_inet_connection_ru));
          sNeedInet = dis.readUTF();
        } else {
          sNeedInet = new String(need_inet_connection);
        }

        if (bRussianLang) {
          DataInputStream dis = new DataInputStream(new ByteArrayInputStream(warning_ru));
          sWarning = dis.readUTF();
        } else {
          sWarning = new String(warning);
        }

        sOK = new String(OK);
      } catch (IOException e) {
        break NEEDIC;
      }
    }

    try {
      hc = (HttpConnection) Connector.open(url);
      hc.setRequestMethod(HttpConnection.POST);
      hc.setRequestProperty(new String(str_bdContentTypeName), new String(str_beContentTypeValue));
      outDS = hc.openDataOutputStream();

      outDS.writeByte(0);
      outDS.writeByte(PROTO_VERSION);
      outDS.writeUTF(HCLib.buildId);
      outDS.flush();
      outDS.close();

      if (hc.getResponseCode() == HttpConnection.HTTP_OK) {
        inDS = hc.openDataInputStream();

        // The sum is computed over the concatenation in this exact order, so the server must hash
        // the same string.
        long controlSum = Utils.CRC32.calculate(HCLib.getProductID() + HCLib.buildId + HCLib.getPortID());

        long sum = inDS.readLong();

        if (controlSum == sum) {
          result = -1;

          saveActivationKey();
        } else {
          res = controlSum + " <> " + sum;
        }
      } else {
        res = Platform.ServRespCode + ": " + hc.getResponseCode();
      }
    } catch (Exception exc) {
      res = "" + exc;
    } finally {
      // Each close is guarded separately because any of the three may still be null when an
      // earlier step failed.
      try { hc.close(); } catch (Exception exc) {}
      try { outDS.close(); } catch (Exception exc) {}
      try { inDS.close(); } catch (Exception exc) {}
    }

    // Проверка не прошла: учитываем запуск в счётчике.
    boolean show = false;

    // Example: on the third failed run the counter is 3, so result is forced to -1 with no
    // warning. On the fourth run the check passes and warns. On the sixth run it fails and warns.
    if (result != -1) {
      Strings.setProperty(new String(new byte[]{}), "0");

      final int run = processRunCounter();

      trackCheckFailed(run, res);

      if (run <= 5) { // первые 5 запусков считаются успешными.
        result = -1;
      }

      if (run >= 4) {
        show = true;
      }
    }

    printHiddenResult("" + (result != -1 ? 1 : 0));

    // A real failure without an HTTP 204 from the ping URL shows a blocking dialog and then
    // destroys the app; a failure while online only warns.
    if (result != -1 && !inetConnectionIsOn(true)) {
      try {
        // пауза перед диалогом; после диалога приложение закрывается.
        SystemClock.sleep(1000);

        messageBox(sWarning, sNeedInet, sOK);
      } catch (Exception exc) {
      } finally {
        SystemClock.sleep(10);

        try {
          AppCtrl.appcontrol.destroy();

          // сон после убийства приложения
          SystemClock.sleep(500);
        } catch (final Exception exc2) {
        }
      }
    } else if (show) {
      SystemClock.sleep(1000);

      messageBox(sWarning, getDefenceWarningMessage(), sOK);
    }

    return result;
  }

  /**
   * Starts the waiter thread, then the licensing check, then polls up to 10 times at 40 ms for a
   * result. The divisor below is iDRMDefCoef minus itself, which is zero, so the division throws
   * ArithmeticException, result becomes -1 and i is never 9095. The lasting outcome is written
   * later by run.
   */
  private static int drmActivateURL(String URL, int type) {
    int result = 1;

    bActivateURLFunc = true;

    iDRMDefTime = Math.abs(HCLib.getDelay());
    // Flips the sign: a positive delay gives 2*delay initially, then -1 on the first call, 1 on
    // the next, and so on.
    iDRMDefCoef = iDRMDefCoef > 0 ? -1 : 1;

    license_check_result = LICENSE_CHECK_RESULT_NONE;

    AndroidDefence adefence = new AndroidDefence();

    // Only DEFTYPE_AMARKET creates a checker; any other type reaches the catch and records an
    // error.
    if (type != DEFTYPE_AMARKET) {
      adefence.needSettingAccountText = adefence.needInetConnectionText;
    }

    new Thread(adefence).start();

    try {
      if (type == DEFTYPE_AMARKET) {
        // The policy receives the shared hashtable and key names so it can write its own result;
        // run later releases this checker with onDestroy.
        mChecker = new LicenseChecker(AppCtrl.context, new ServerManagedPolicy(AppCtrl.context,
            new AESObfuscator(SALT, AppCtrl.context.getPackageName(),
            getFName(98013)), htHashtable, str_beContentTypeValue, str_bdContentTypeName, activateURLRes), javax.microedition.lcdui.AndroidUtils.getAM_BASE64_PUBLIC_KEY());
        mChecker.checkAccess(new MyLicenseCheckerCallback());
      } else {
        throw new RuntimeException();
      }
    } catch (Throwable exc) {
      printHiddenResult(new String(new byte[]{}) + exc);
      strErrorDesc = "" + exc;
      license_check_result = LICENSE_CHECK_RESULT_ERROR;
    }

    int i = 0;

    // Bounded wait of about 400 ms; a callback arriving later is handled by run.
    while (license_check_result == LICENSE_CHECK_RESULT_NONE && i++ < 10) { // 400 мс!
      SystemClock.sleep(40);
    }

    try {
      i = iDRMDefTime / (iDRMDefCoef + (iDRMDefCoef * -1));
    } catch (Exception exc) {
      result = -1;
    }

    return i == 9095 ? i : result;
  }

  /**
   * Probes the ping URL and treats only HTTP 204 as online; any exception counts as offline. With
   * reset false, a cached ICIO_ON or ICIO_OFF answer is returned without network access.
   */
  private static final boolean inetConnectionIsOn(boolean reset) {
    if (reset) {
      inetConnectionIsOnCache = ICIO_NONE;
    } else if (inetConnectionIsOnCache != ICIO_NONE) {
      return inetConnectionIsOnCache == ICIO_ON;
    }

    boolean result = false;
    HttpURLConnection httpConn = null;

    try {
      URL url = new URL(new String(jalrorel_com_ping));
      httpConn = (HttpURLConnection) url.openConnection();

      result = httpConn.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT;

      inetConnectionIsOnCache = (byte) (result ? ICIO_ON : ICIO_OFF);
    } catch (Exception exc) {
      inetConnectionIsOnCache = ICIO_OFF;

      result = false;
    } finally {
      if (httpConn != null) {
        try { httpConn.disconnect(); } catch (Exception exc) {}
      }
    }

    return result;
  }

  /**
   * Posts the dialog to the UI thread; when a button text is given, it blocks the caller until the
   * button is pressed, so it must not be called on the UI thread in that case. Without a button it
   * returns at once.
   */
  public static void messageBox(final String sTitle, final String sText, final String sButton) {
    if (sButton != null) {
      bMessageBoxWait = true;
    } else {
      bMessageBoxWait = false;
    }

    AppCtrl.context.runOnUiThread(new Runnable() {
      public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(AppCtrl.context);

        // Consuming every key, together with setCancelable(false), leaves the button as the only
        // way to close the dialog.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
          @Override
          public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            return true;
          }
        });

        if (sTitle != null) {
          builder.setTitle(sTitle);
        }

        if (sText != null) {
          builder.setMessage(Html.fromHtml(sText));
        }

        if (sButton != null) {
          builder.setNegativeButton(sButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
              adMessageBox.cancel();
              adMessageBox = null;
              bMessageBoxWait = false;
            }
          });
        }

        adMessageBox = builder.create();

        adMessageBox.setCancelable(false);
        adMessageBox.show();
      }
    });

    Thread.yield();

    while (bMessageBoxWait) {
      SystemClock.sleep(20);
    }
  }

  /**
   * Returns true only when the stored time is at least 24 hours old or lies in the future. If the
   * file cannot be read, it records the current time and returns false.
   */
  private static boolean verifyTimeActivation() {
    String fileName = getFName(4531);

    int cmp = cmpLastNowTime(fileName);

    boolean result = false;

    if (cmp == 0) {
      result = true;
    } else if (cmp == -1) {
      writeNowTime(fileName);
    }

    return result;
  }

  /**
   * Returns 1 when the saved time is within the last 24 whole hours, 0 otherwise, and -1 when the
   * file is missing or unreadable. Hours are truncated: 23 h 59 min gives 23 and still returns 1;
   * exactly 24 h returns 0.
   */
  private static int cmpLastNowTime(String fileName) {
    int result = -1;

    DataInputStream dis = null;

    try {
      dis = new DataInputStream(AppCtrl.context.openFileInput(fileName));

      long savedTime = dis.readLong();
      long nowTime = System.currentTimeMillis();

      long delta = (nowTime - savedTime) / 1000 / 60 / 60;

      result = delta < 24 && delta >= 0 ? 1 : 0;
    } catch (Exception exc) {
    } finally {
      try {
        // dis stays null if opening failed; the resulting exception is swallowed.
        dis.close();
      } catch (Exception exc) {
      }
    }

    return result;
  }

  private static void writeNowTime(String fileName) {
    DataOutputStream dos = null;

    try {
      dos = new DataOutputStream(AppCtrl.context.openFileOutput(fileName, 0));

      long nowTime = System.currentTimeMillis();

      dos.writeLong(nowTime);
    } catch (Exception exc) {
    } finally {
      try {
        dos.close();
      } catch (Exception exc) {
      }
    }
  }

  /**
   * Reads a length-prefixed block from the key file, decrypts it with the device-bound PBE key and
   * compares it with a freshly generated activation key. Any failure, such as a missing file,
   * another device ID or bad padding, returns false.
   */
  private static boolean verifyActivationKey() {
    boolean result = false;

    DataInputStream dis = null;

    try {
      SecretKey key = generateKey();

      PBEParameterSpec pbeParamSpec = createCipherParams();

      Cipher cipher = Cipher.getInstance(new String(cipherName));
      cipher.init(Cipher.DECRYPT_MODE, key, pbeParamSpec);

      String fileName = getFName(61105);

      dis = new DataInputStream(AppCtrl.context.openFileInput(fileName));
      byte[] data = new byte[dis.readInt()];
      dis.readFully(data);

      byte[] decryptedData = cipher.doFinal(data);

      result = Arrays.equals(generateActivationKey(), decryptedData);
    } catch (Exception exc) {
    } finally {
      try {
        dis.close();
      } catch (Exception exc) {
      }
    }

    return result;
  }

  /**
   * Writes the format verifyActivationKey reads: an int length followed by the ciphertext.
   */
  private static void saveActivationKey() {
    DataOutputStream dos = null;

    try {
      SecretKey key = generateKey();
      PBEParameterSpec PBEParams = createCipherParams();

      Cipher cipher = Cipher.getInstance(new String(cipherName));
      cipher.init(Cipher.ENCRYPT_MODE, key, PBEParams);

      String fileName = getFName(61105);

      dos = new DataOutputStream(AppCtrl.context.openFileOutput(fileName, 0));

      byte[] dataWrite = cipher.doFinal(generateActivationKey());

      dos.writeInt(dataWrite.length);
      dos.write(dataWrite);
    } catch (Exception exc) {
    } finally {
      try {
        dos.close();
      } catch (Exception exc) {
      }
    }
  }

  private static void deleteActivationKey() {
    try {
      AppCtrl.context.deleteFile(getFName(61105));
    } catch (Exception exc) {
    }
  }

  /**
   * The password joins port ID, product ID and device ID, so a key file from another device fails
   * to decrypt. On failure it returns null, which makes the following cipher init throw.
   */
  private static SecretKey generateKey() {
    SecretKey result = null;

    try {
      String id = Utils.getDeviceID();

      PBEKeySpec pbeKeySpec =
          new PBEKeySpec((HCLib.getPortID() + HCLib.getProductID() + id).toCharArray());

      result = SecretKeyFactory.getInstance(new String(cipherName)).generateSecret(pbeKeySpec);
    } catch (Exception exc) {
    }

    return result;
  }

  /**
   * The salt comes from device and app IDs and the iteration count is 12; encryption and
   * decryption must use the same values.
   */
  private static PBEParameterSpec createCipherParams() {
    byte[] tempSalt = generateBytes(new byte[] {});

    return new PBEParameterSpec(tempSalt, 12);
  }

  /**
   * Builds a per-device file name from device ID, port ID and |(x>>1) + product ID + (x>>2)|. For
   * x = 61105 the shifts are 30552 and 15276.
   */
  private static String getFName(int x) {
    String fileName = getDeviceId() + HCLib.getPortID()
        + Math.abs((x >> 1) + HCLib.getProductID() + (x >> 2));

    return fileName;
  }

  private static byte[] generateActivationKey() {
    return generateBytes(new byte[] {});
  }

  /**
   * Concatenates the same four parts in opposite orders and XORs the two byte arrays. Both arrays
   * have equal length, so the result is as long as either; positions where both orders hold the
   * same character become zero.
   */
  private static byte[] generateBytes(byte[] authAddValues) {
    String id = getDeviceId();

    String strAuthValues = new String(authAddValues);

    byte[] Mixer =
        (("" + HCLib.getPortID() + HCLib.getProductID() + id + strAuthValues)).getBytes();

    byte[] originMix =
        ((strAuthValues + id + HCLib.getProductID() + HCLib.getPortID())).getBytes();

    byte[] result = xorBytes(Mixer, originMix);

    return result;
  }

  /**
   * The result has the shorter input's length; extra bytes of the longer input are ignored.
   */
  private static byte[] xorBytes(byte[] Mixer1, byte[] Mixer2) {
    byte[] minMix = Mixer1;
    byte[] maxMix = Mixer2;

    if (Mixer1.length > Mixer2.length) {
      minMix = Mixer2;
      maxMix = Mixer1;
    }

    byte[] result = new byte[minMix.length];

    for (int z = 0; z < result.length; z++) {
      result[z] = (byte) (minMix[z] ^ maxMix[z]);
    }

    return result;
  }

  /**
   * Any exception leaves the empty string.
   */
  private static String getDeviceId() {
    String id = "";

    try {
      TelephonyManager telephonyManager =
          (TelephonyManager) AppCtrl.context.getSystemService(Context.TELEPHONY_SERVICE);
      id = telephonyManager.getDeviceId();
    } catch (Exception ce) {
    }

    return id;
  }

  /**
   * Reads a bundled resource byte by byte into a 50-byte buffer until the stored byte equals -1,
   * which end of stream produces after masking and casting. Errors yield an empty string.
   */
  private static String getBuildID() {
    String id = "";

    DataInputStream dis = null;

    try {
      dis = new DataInputStream(javax.microedition.lcdui.AndroidUtils
          .getResourceAsStream(new String(buildIdFName)));

      byte[] buff = new byte[50];

      int buf = 0;

      for (buf = 0; (buff[buf] = (byte) (dis.read() & 0xff)) != -1; buf++) {
      }

      id = new String(buff, 0, buf);
    } catch (Exception exc) {
    } finally {
      try {
        dis.close();
      } catch (Exception exc) {
      }
    }

    return id;
  }

  private AndroidDefence() {
  }

  /**
   * Each method sets license_check_result after its side effects, so a poller that sees the new
   * value also sees those effects.
   */
  private static class MyLicenseCheckerCallback implements LicenseCheckerCallback {
    protected MyLicenseCheckerCallback() {
    }

    public void allow() {
      saveActivationKey();

      printHiddenResult(RES_ALLOW);

      license_check_result = LICENSE_CHECK_RESULT_ALLOW;
    }

    public void dontAllow() {
      printHiddenResult(RES_DONT_ALLOW);

      strErrorDesc = dontAllow;

      license_check_result = LICENSE_CHECK_RESULT_DONTALLOW;

      Strings.setProperty(new String(new byte[]{}), "0");
    }

    public void applicationError(ApplicationErrorCode errorCode) {
      printHiddenResult(RES_ERROR + (errorCode == null ? errorCode : errorCode.ordinal()));

      strErrorDesc = applicationError + ": " + errorCode;

      license_check_result = LICENSE_CHECK_RESULT_ERROR;

      Strings.setProperty(new String(new byte[]{}), "0");
    }

    /**
     * Writes the same marker pair that run checks before accepting success, then reports allow.
     */
    public void licenseCheckedAsValid() {
      htHashtable.put(new String(str_beContentTypeValue), new String(str_bdContentTypeName));

      printHiddenResult(RES_ALLOW);

      license_check_result = LICENSE_CHECK_RESULT_ALLOW;
    }
  }

  /**
   * Synchronised on the OK array, so overlapping waiter threads run one at a time. Waits until
   * activateURL has finished and a result has arrived, or until 2 minutes pass. Then it applies
   * the run-counter grace, stores the outcome under activateURLRes and decides on dialogs.
   */
  public void run() {
    synchronized (OK) {
      long startTime = System.currentTimeMillis();

      while (true) {
        if (!bActivateURLFunc && license_check_result != LICENSE_CHECK_RESULT_NONE) {
          break;
        }

        if (Math.abs(System.currentTimeMillis() - startTime) >= 120000) { // 2 min.
          break;
        }

        SystemClock.sleep(100);
      }

      // Releases the checker once a result has arrived or the wait timed out.
      if (mChecker != null) {
        mChecker.onDestroy();
        mChecker = null;
      }

      // Проверка не прошла: учитываем запуск в счётчике.
      boolean show = false;

      if (license_check_result != LICENSE_CHECK_RESULT_ALLOW) {
        final int run = processRunCounter();

        trackCheckFailed(run, strErrorDesc);

        // Grace runs get the same marker as a valid license, so the test below treats them as
        // success.
        if (run <= 5) { // первые 5 запусков считаются успешными.
          htHashtable.put(new String(str_beContentTypeValue), new String(str_bdContentTypeName));
          printHiddenResult(RES_ALLOW + "0");

          license_check_result = LICENSE_CHECK_RESULT_ALLOW;
        }

        if (run >= 4) {
          show = true;
        }
      }

      if (license_check_result != LICENSE_CHECK_RESULT_ALLOW && defenceResultListener != null) {
        defenceResultListener.onResult(true);
      }

      // Stores iDRMDefTime times (iDRMDefCoef-2) when the marker pair is present and the result is
      // ALLOW, else times (iDRMDefCoef+2). With delay 10 and coefficient -1, success stores -30
      // and failure stores 10. The block runs when the stored value differs from the success
      // value.
      if ((htHashtable.put(new String(activateURLRes), XInt.createDefXInt(iDRMDefTime * (htHashtable
          .get(new String(str_beContentTypeValue)) != null && (new String(str_bdContentTypeName))
          .equals((String) htHashtable.get(new String(str_beContentTypeValue))) && license_check_result == LICENSE_CHECK_RESULT_ALLOW ? iDRMDefCoef - 2
          : iDRMDefCoef + 2)))) != htHashtable
          && !(XInt.createDefXInt(iDRMDefTime * (iDRMDefCoef - 2)).equals(htHashtable
          .get(new String(activateURLRes))))) {
        boolean inetStatus = inetConnectionIsOn(true);

        // When offline or errored, it shows a blocking dialog and then destroys the app; when
        // online with dontAllow, it falls through to the warning.
        if (!inetStatus || license_check_result == LICENSE_CHECK_RESULT_ERROR) {
          try {
            // пауза перед диалогом; после диалога приложение закрывается.
            SystemClock.sleep(3001);

            messageBox(warningText,
                (inetStatus ? needSettingAccountText : needInetConnectionText), okText);
          } catch (Exception exc) {
          } finally {
            SystemClock.sleep(10);

            try {
              AppCtrl.appcontrol.destroy();

              // сон после убийства приложения
              SystemClock.sleep(500);
            } catch (Exception exc2) {
            }
          }

          return;
        }
      }

      if (show) {
        SystemClock.sleep(3001);

        messageBox(warningText, getDefenceWarningMessage(), okText);
      }
    }
  }

  /**
   * Writes s to the Android log and forwards it to defenceLogger when one is set.
   */
  private static final void printHiddenResult(String s) {
    Log.i(new String(new byte[] {}), new String(new byte[] {}) + s);

    if (defenceLogger != null) {
        defenceLogger.onResult(new String(new byte[] {}) + s);
    }
  }

  /**
   * Increments the counter in the activity's private preferences, starting at 1, commits it and
   * returns the new value. On any failure it returns 666, which is past the five-run grace and
   * triggers the warning.
   */
  private static final int processRunCounter() {
    try {
      SharedPreferences profile = AppCtrl.context.getPreferences(0);
      int runCount = profile.getInt(new String(RUN_COUNTER_KEY), 0) + 1;

      SharedPreferences.Editor editor = profile.edit();
      editor.putInt(new String(RUN_COUNTER_KEY), runCount);
      editor.commit();

      printHiddenResult(RES_RUN_NUMBER + runCount);

      return runCount;
    } catch (Throwable exc) {
      exc.printStackTrace();

      return 666;
    }
  }

  /**
   * The language chosen in init selects the variant, which Utils.utfBytes2String decodes.
   */
  private static final String getDefenceWarningMessage() {
    byte[] source = bRussianLang ? defence_warning_message_ru : defence_warning_message_en;
    String result = Utils.utfBytes2String(source, true);

    return result;
  }

  private static final void trackCheckFailed(int run, String strErrorDesc) {
  }
}
