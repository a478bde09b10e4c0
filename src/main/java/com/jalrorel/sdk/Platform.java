/*
 * Adapts the SDK's platform-neutral calls to Android and a MIDP compatibility layer. init
 * registers payment and analytics providers, initGUI switches rendering to OpenGL, and drawGL then
 * drives each frame through the shared glGraphics object. Many other static methods forward to
 * AndroidUtils, CacheManager, WebViewDialog or Android system services and swallow their
 * exceptions. Profile login data lives in a shared-properties slot and is validated on load. The
 * external defence path runs an AppCtrl subclass on its own thread that reinitialises HCLib with a
 * given XOR key, while the caller waits up to two seconds for it.
 */
package com.jalrorel.sdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;

import com.jalrorel.sdk.android.AppCtrl;
import com.jalrorel.sdk.gui.TextValidator;

import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL11;
import javax.microedition.lcdui.AndroidUtils;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.GraphicsOGL;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MidletAppConfig;
import javax.microedition.midlet.EmptyMIDlet;

final class Platform {

	private Platform() {
	}
	
	/**
	 * Returns false if any step throws; calls made before the failure are not undone here.
	 */
	static final boolean init() {
		try {

			// This only ever clears HCLib.bSMSJava, so a value that is already false stays false.
			if (!isSMSSupported()) {
				HCLib.bSMSJava = false;
			}

			// Providers are registered only when that HCLib flag is false; each integer is the key
			// its purchaser is registered under.
			if (!HCLib.madeWithMarmalade) {

				MonetizationProfile.registerMonetizationProvider(
						1, new SMSPurchaser());

				MonetizationProfile.registerMonetizationProvider(
						2, new GooglePlayPurchaser());

				MonetizationProfile.registerMonetizationProvider(
						5, new FakePurchaser());

				MonetizationProfile.registerMonetizationProvider(
						10, new WebPaymentPurchaser());

			}

			if (!HCLib.madeWithMarmalade) {
				Analytics.registerAnalyticsProvider(new HCAnalyticsProvider());
			}

		} catch (Throwable e) {
			return false;
		}
		return true;
	}

	static final void update(long time) {
	}

	static final void destroy() {
	}

	static final void initGUI() {
		// OpenGL is enabled only when the MIDP layer is off, the GUI uses graphics and the
		// property lib.gl_use (default true) allows it.
		if (!Platform.isMIDPLayerUsed() && HCLib.getGUI().isUseGraphics() &&
				Strings.getProperty("lib.gl_use", true)) {
			MidletAppConfig.ENABLE_OPENGL = true;
			GraphicsOGL.setScreenSize_LIB(HCLib.iScreenWidth, HCLib.iScreenHeight,
					Strings.getProperty("lib.gl_initframe", true));
			glGraphics = new GraphicsOGL();
			// Forwards activity stop and start to GraphicsOGL so its GL state follows the
			// application lifecycle.
			AppCtrl.addApplicationStatusListener(
					new AppCtrl.ApplicationStatusListener() {
                    public void onStop() {
                    	GraphicsOGL.onStop();
                    }
                    public void onStart() {
                    	GraphicsOGL.onStart();
                    }
	                });
			// Set last, after the screen size, glGraphics and the lifecycle listener are in place.
			GraphicsOGL.bStateReady = true;
		}
	}
	
	/**
	 * MidletAppConfig dependent defence
	 */
	private static final void initMidletAppConfigDefence() {
		// Reads a property of ';'-separated path patterns and turns each non-empty token into an
		// anchored regex of the form ^/?...$; for example ";x;;" yields one pattern built from
		// "x", because empty tokens are skipped.
		final String firstAppResPatterns =
			Utils.utfBytes2String(new byte[] {}, false);

		String sharedProperty =
			Strings.getProperty(firstAppResPatterns);
		if (sharedProperty != null && sharedProperty.length() > 0) {
			final String[] tokens =
					Utils.splitString(sharedProperty, ';');
			final Vector patterns = new Vector();
			final String specChars = Utils.utfBytes2String(REGEX_SPEC_CHARS, true);
			for (int i = 0; i < tokens.length; ++i) {
				if (tokens[i] != null && tokens[i].length() > 0) {
					String pattern = tokens[i];
					// Escaping runs before the star is replaced, so the text substituted for each
					// star is not itself escaped.
					for (int charId=0; charId < specChars.length(); ++charId) {
						pattern = Utils.stringReplace(pattern,
								"" + specChars.charAt(charId), "\\" + specChars.charAt(charId));
					}
					patterns.addElement( "^/?" +
							Utils.stringReplace(pattern, new String(STAR), new String(STAR_REGEX)) + "$" );
				}
			}

			// XRES is replaced only if at least one pattern survived, but XRES_REGEX is set
			// whenever the property was non-empty.
			if (patterns.size() > 0) {
				final String[] strPatterns = Utils.vector2strArray(patterns);
				MidletAppConfig.XRES =
						new byte[strPatterns.length][];
				for (int i = 0; i < strPatterns.length; ++i) {
					MidletAppConfig.XRES[i] =
							strPatterns[i] == null ? null :
								Utils.string2UtfBytes(strPatterns[i], true);
				}
			}
			MidletAppConfig.XRES_REGEX = true;
		}

		final String defMinKey =
				Utils.utfBytes2String(new byte[] {}, false);
		// Both the default and the result are masked to 0..255; a stored byte of -1 gives a
		// default of 255, and 255 cast back to byte is -1 again.
		final int defMinVal = Strings.getProperty(
				defMinKey, MidletAppConfig.DEF_TIME_MIN & 0xFF) & 0xFF;
		MidletAppConfig.DEF_TIME_MIN = (byte) defMinVal;
		// Copies the value into the second-to-last slot of StringItem.S_C_CHECK, so that array
		// needs at least two elements.
		StringItem.S_C_CHECK[StringItem.S_C_CHECK.length - 2] =
				MidletAppConfig.DEF_TIME_MIN;
	}

	static final InputStream getResourceAsStream(String name) {
		return AndroidUtils.getResourceAsStream(name);
	}
	
	/**
	 * A frame is drawn, and endGLFrame called, only when beginGLFrame accepts the GL object. With
	 * no GL graphics and a non-graphics GUI, Utils.draw(null) still runs. With a graphics GUI but
	 * no GL object, nothing happens.
	 */
	static final void drawGL(Object glObject) {
		if (glGraphics != null && glObject != null) {
			final GL11 gl = (GL11) glObject;
			if (GraphicsOGL.beginGLFrame_NoMIDPLayerMode(gl)) {
				Utils.draw(glGraphics);
				GraphicsOGL.endGLFrame_NoMIDPLayerMode();
				if (!AndroidUtils.bMIDPLayerMode) {
					AndroidUtils.hcApp.onSetupFrame(gl);
				}
			}
		} else if (!HCLib.getGUI().isUseGraphics()) {
			Utils.draw(null);
		}
	}

	static final void draw(Graphics g) {
	}

	// **************** AppProperty ****************
	static final String getAppProperty(final String key) {
		return null;
	}

	// **************** Display ****************
	private static Graphics glGraphics = null;

	/**
	 * Blocks the caller, polling every 10 ms until the display reports the new displayable as
	 * current, then returns the previous one so it can be restored later.
	 */
	static final Displayable showDisplayable(Displayable displayable) {
		final Display display = Display.getDisplay(HCLib.getMidlet());
		final Displayable previous = display.getCurrent();
		display.setCurrent(displayable);
		Thread.yield();
		while (display.getCurrent() != displayable) {
			Utils.sleep(10L);
		}
		return previous;
	}
	
	// **************** Images ****************
	static final Image convertImageToMutable(final Image src) {
		return AndroidUtils.convertImageToMutable(src);
	}

	// **************** Device ****************
	static final String getDeviceName() {
		String devName = null;
		try {
			// Yields "manufacturer model", or null if reading the Build fields throws.
			devName = android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
		} catch (final Exception e) {
		}
		return devName;
	}

	// **************** Show Toast ****************
	static final void showToast(String msg, boolean longTime) {
		AndroidUtils.showToast(msg, longTime);
	}

	// **************** Browser ****************
	static final boolean openBrowser(String url) {
		// Starts a VIEW intent in the browsable category; any exception, such as no matching
		// activity, is swallowed. Every path returns false.
		try {
			final Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			intent.addCategory("android.intent.category.BROWSABLE");
			intent.setData(Uri.parse(url));
			AppCtrl.context.startActivity(intent);
			SystemClock.sleep(10L);
		} catch (Exception e) {
		}
		return false;
	}

	// **************** Show WebView ****************
	static final boolean isWebViewSupported() {
		return true;
	}
	
	static final void showWebView(String url, OnResultListener closeListener, int timeout, int nWidth) {
		WebViewDialog.showWebView(url, closeListener, timeout, nWidth);
		Utils.sleep(50);
	}

	// **************** Cache ****************
	static final boolean downloadCache(int id, String url, String path) {
		return CacheManager.download(id, url, path);
	}

	static final boolean downloadCacheAsynch(int id, String url, String path, OnResultListener listener) {
		return CacheManager.downloadAsynch(id, url, path, listener);
	}

	static final void deleteCache() {
		CacheManager.delete();
	}

	static final void cancelDownload() {
		CacheManager.cancelDownload();
	}

	static final InputStream getCachedResourceAsStream(String name) {
		return CacheManager.getCachedResourceAsStream(name);
	}

	// **************** Clipboard ****************
	static final boolean isClipboardSupported() {
		return true;
	}

	static final void setClipboardText(String text) {
		// A null text is stored as an empty string; failures are printed, not thrown.
		try {
			((ClipboardManager) AppCtrl.context.getSystemService("clipboard"))
					.setText(text == null ? "" : text);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	static final String getClipboardText() {
		// Stays null when the clipboard is empty or the service call fails.
		String result = null;
		try {
			final CharSequence text =
					((ClipboardManager) AppCtrl.context.getSystemService("clipboard")).getText();
			if (text != null) {
				result = text.toString();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return result;
	}

	// **************** E-mail ****************
	static final boolean isEmailClientSupported() {
		return HCLib.isInternetEnabled();
	}

	static final void openEmailClient(String to, String subject, String body) {
		try {
			// Each part is URL-encoded and a missing part becomes empty; for to "a b", subject
			// null and body "hi" the URI is "mailto:" plus the encoded "a b", then
			// "?subject=&body=" plus the encoded "hi".
			String uri = "mailto:" + (to == null ? "" : Utils.urlEncode(to));
			uri = uri + "?subject=" + (subject == null ? "" : Utils.urlEncode(subject));
			uri = uri + "&body=" + (body != null ? Utils.urlEncode(body) : "");
			final Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			intent.addCategory("android.intent.category.BROWSABLE");
			intent.setData(Uri.parse(uri));
			AppCtrl.context.startActivity(intent);
			Utils.sleep(15L);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	// **************** Hash ****************
	static final String MD5(String text) {
		// text must be non-null and is turned into bytes with the platform default charset.
		// Returns "" if the digest algorithm is unavailable.
		try {
			final MessageDigest digest = MessageDigest.getInstance(new String(new byte[] {}));
			digest.update(text.getBytes());
			final byte[] hash = digest.digest();
			final StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < hash.length; ++i) {
				// Masking with 0xff maps negative bytes to 0..255 and the loop left-pads to two
				// digits, so -1 gives "ff" and 10 gives "0a".
				String hex = Integer.toHexString(hash[i] & 0xff);
				while (hex.length() < 2) {
					hex = "0" + hex;
				}
				buffer.append(hex);
			}
			return buffer.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		}
	}
	
	private static final byte[] PROFILE_INFO_LOGIN_KEY =
			{};
	private static final byte[] PROFILE_INFO_PASS_KEY =
			{};

	/**
	 * Positions of login and password in the two-element info arrays.
	 */
	private static final int LLP_IND_LOGIN = 0,
			LLP_IND_PASS = 1;
	/**
	 * Shared Properties ID
	 */
	private static final int PROFILE_INFO_SLOT = 0;
	/**
	 * Loads existing login/password of persistent profile.
	 */
	static final String[] loadLastYourCraftProfileLoginInfo() {
		// Reads slot 0 and returns null unless validator 3 accepts the login and validator 4 the
		// password; a non-null validate result counts as a rejection.
		final java.util.Hashtable sprops =
				AndroidUtils.sharedProperties(PROFILE_INFO_SLOT, null);
		final String llLogin =
				(String) sprops.get(
						Utils.utfBytes2String(PROFILE_INFO_LOGIN_KEY, false));
		final String llPass  =
				(String) sprops.get(
						Utils.utfBytes2String(PROFILE_INFO_PASS_KEY, false));
		if (TextValidator.getTextValidator(
				3, true)
				.validate(llLogin) != null ||
			TextValidator.getTextValidator(
				4, true)
				.validate(llPass) != null) {
			return null;
		}
		return new String[] {llLogin, llPass};
	}

	/**
	 * Saves login/password of persistent profile; null deletes them
	 * @param info login/password pair
	 */
	static final void saveLastYourCraftProfileLoginInfo(String[] info) {
		// A fresh table holds only these two keys. A null info writes the delete marker for both;
		// otherwise info must have at least two elements.
		final java.util.Hashtable sprops =
				new java.util.Hashtable();
		sprops.put(Utils.utfBytes2String(PROFILE_INFO_LOGIN_KEY, false),
				info == null ? AndroidUtils.sharedPropertiesDeleteKey : info[LLP_IND_LOGIN]);
		sprops.put(Utils.utfBytes2String(PROFILE_INFO_PASS_KEY, false),
				info == null ? AndroidUtils.sharedPropertiesDeleteKey : info[LLP_IND_PASS]);
		AndroidUtils.sharedProperties(PROFILE_INFO_SLOT, sprops);
	}

	private static final Object SMS_SYNCH = new Object();
	
	/**
	 * Counts sent-part results under its own lock: each OK result decrements parts2send and
	 * reaching zero or below sets STATUS_OK, while any other result code sets STATUS_FAIL. For
	 * example, with parts2send 2, two OK results go 2 to 1 to 0 and then STATUS_OK. Both fields
	 * are volatile so other threads see updates.
	 */
	final static class SMSHandler extends BroadcastReceiver {
		private final static int STATUS_WAIT = 0;
		private final static int STATUS_OK = 1;
		private final static int STATUS_FAIL = 2;
		private static String ACTION_SENT = new String(new byte[]{});
		private volatile int status = STATUS_WAIT;
		private volatile int parts2send = 0;
		private static boolean sendMessage(String phone, String textMess) {
			return false;
		}
		public void onReceive(final Context context, final Intent intent) {
				synchronized (this) {
				if (getResultCode() ==  Activity.RESULT_OK) {
					--parts2send;
					if (parts2send <= 0) {
						status = STATUS_OK;
					}
				} else {
					status = STATUS_FAIL;
				}
			}
		}
	}
	
	static final boolean sendSMS(String phone, String textMess) {
		return SMSHandler.sendMessage(phone, textMess);
	}

	private static final boolean isSMSSupported() {
		// Needs the SEND_SMS permission, a phone radio and a non-null line number. If a check
		// throws, the exception is printed and r keeps its true value.
		boolean r = true;
		try {
			if (!AndroidUtils.checkPermission("android.permission.SEND_SMS")) {
				r = false;
			} else {
				final TelephonyManager tm =
						(TelephonyManager)AppCtrl.context.getSystemService(
								Context.TELEPHONY_SERVICE);
				if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE ||
						tm.getLine1Number() == null) {
					r = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return r;
	}

	static boolean isMIDPLayerUsed() {
		return AndroidUtils.bMIDPLayerMode;
	}

	static final int getBackKeyCode() {
		return 1048560;
	}
	
	// ***********************  Anticheat ***********************
	
	private static final class ExternalDefAppCtrl extends AppCtrl {
		/**
		 * Signalled at the end of run; waitCheck blocks on it for at most the given timeout.
		 */
		private final CommonResultListener wait = new CommonResultListener(); 
		private final int x;
		private final OnResultListener closer;  
		private ExternalDefAppCtrl(final Activity app, final int x, OnResultListener closer) {
			super(app);
			this.x = x;
			this.closer = closer;
			AppCtrl.initSystemProperties();
		}
		
		@Override
		public void destroy() {
			// Destruction is reported to the closer listener with a null result.
			closer.onResult(null);
		}
		
		@Override
		public void run() {
			// The XOR key is set, and the midlet replaced with an EmptyMIDlet, before HCLib.init,
			// which also receives x; the wait listener fires only after init returns.
			HCLib.XOR_KEY.set(x);
			GADispatch();
			AndroidUtils.midlet = new EmptyMIDlet();
			HCLib.init(400, 300, null, false, 0, 1, x, null);
			Thread.yield();
			wait.onResult(null);
		}
		
		public void waitCheck(final long timeout) {
			wait.waitResult(timeout);
		}
		
		private final void GADispatch() {
		}
	}
	
	static final void trackDefenceDialog(final String dialogTitle) {
	}

	static final void exd(final Object act,
			final int data, final OnResultListener address,
			final OnResultListener closer, final OnResultListener nextDefence) {
		// nextDefence is stored before the thread starts, so it is in place while run executes.
		// The caller then waits at most 2000 ms for run to signal.
		AndroidDefence.defenceResultListener = nextDefence;
		final ExternalDefAppCtrl appCtrl =
				new ExternalDefAppCtrl((android.app.Activity)act, data, closer);
		final Thread t = new Thread(appCtrl);
		t.start();
		Thread.yield();
		appCtrl.waitCheck(2000);
	}
	static final boolean jNeedActivation(final String phone, final byte[] mess) {
		return false;
	}
	
	static final XInt lActivateURL(final String url, final byte[] mess) {
		return null;
	}
	
	// ***********************  YCP and YCP2  ***********************

	static final String ServRespCode =
			new String(new byte[] {});
	static final String Device_ID =
			new String(new byte[] {});
	static final String Device_Name =
			new String(new byte[] {});
	static final String Check_Type =
			new String(new byte[] {});
	static final String Check_Error =
			new String(new byte[] {});
	static final String Fail_Counter =
			new String(new byte[] {});

	/**
	 * STAR is the single '*' that pattern building replaces with STAR_REGEX; REGEX_SPEC_CHARS
	 * lists the characters escaped beforehand.
	 */
	private static final byte[]
			      STAR = {(byte) '*'}; private static final byte[]STAR_REGEX = {};
            private static final byte[]REGEX_SPEC_CHARS = {};
}
