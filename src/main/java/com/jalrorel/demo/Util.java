/*
 * Static helpers for an Android app: asset and file I/O, private data files with XOR chaining,
 * device identity, and a lazily loaded property table. The first getProperty call runs
 * loadAppProperties, which fetches a named app property through readAppProperty. decryptString
 * then decodes that text, and its UTF key/value pairs go into properties through setProperty.
 * AppContext.activity must hold an Activity before calls that touch files, assets or system
 * services. Those calls catch failures and return null or false; writeFile and readFile are the
 * exceptions and throw.
 */
package com.jalrorel.demo;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.Hashtable;
import java.util.Random;
import java.util.UUID;

public class Util {
	/**
	 * Kept in MaskedInt form; get() on it returns 123.
	 */
	public static final MaskedInt seed = new MaskedInt(123);
	/**
	 * readUtf is called with omitLen true, so the array's first two bytes must already be the
	 * big-endian UTF length of the bytes that follow.
	 */
	private static final String hexDigits = readUtf(new byte[] {0, 16, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 65, 66, 67, 68, 69, 70}, true);
	private static final Random random = new Random(System.currentTimeMillis());
	private static final byte[] imeiPropertyKey = new byte[] {0, 10, 112, 104, 111, 110, 101, 46, 105, 109, 101, 105};
	private static final byte[] nokiaImei = new byte[] {0, 14, 99, 111, 109, 46, 110, 111, 107, 105, 97, 46, 73, 77, 69, 73};
	private static final byte[] sonyEricssonImei = new byte[] {0, 21, 99, 111, 109, 46, 115, 111, 110, 121, 101, 114, 105, 99, 115, 115, 111, 110, 46, 105, 109, 101, 105};
	private static final byte[] plainImei = new byte[] {0, 4, 73, 77, 69, 73};
	private static final byte[] motorolaImei = new byte[] {0, 17, 99, 111, 109, 46, 109, 111, 116, 111, 114, 111, 108, 97, 46, 73, 77, 69, 73};
	private static final byte[] samsungImei = new byte[] {0, 16, 99, 111, 109, 46, 115, 97, 109, 115, 117, 110, 103, 46, 105, 109, 101, 105};
	/**
	 * Filled by lookupDeviceId and reused while non-null; it is reset to null when too short, so a
	 * later call tries every source again.
	 */
	private static String cachedDeviceId = null;
	private static final String idFilePrefix = new String(new byte[] {104, 99, 68, 73, 68, 107, 101, 101, 112});
	private static final String storageFolder = new String(new byte[] {103, 97, 109, 101, 115, 116, 117, 100, 105, 111});
	/**
	 * Guarded by synchronizing on itself in setProperty and getProperty; propertiesLoaded is only
	 * read and written inside that lock.
	 */
	private static final Hashtable properties = new Hashtable();
	private static boolean propertiesLoaded = false;
	private static final byte[] propertiesResource = new byte[] {47, 114, 115, 117};
	private static final byte[] datResource = new byte[] {47, 100, 95, 112, 114, 101, 102, 115};
	private static Hashtable appProperties = null;

	// Reads "key: value" lines from the properties asset, plus the raw "dat" asset.
	private static final String readAppProperty(String key) {
		// Built once: if reading an asset fails, the table stays non-null without those entries,
		// and the assets are not read again.
		if (appProperties == null) {
			appProperties = new Hashtable();
			try {
				BufferedReader br = new BufferedReader(new InputStreamReader(getResourceAsStream(new String(propertiesResource)), "utf-8"), 8192);
				while (true) {
					String line = br.readLine();
					if (line == null)
						break;
					int colonPos = line.indexOf(':');
					// colonPos > 0 skips lines with no colon or a leading colon. The value starts
					// two characters after the colon, so "name: Demo" gives "Demo", while "a:b"
					// gives "" because its length 3 is not greater than 1 + 2.
					if (colonPos > 0) {
						if (line.length() > colonPos + 2) {
							appProperties.put(line.substring(0, colonPos), line.substring(colonPos + 2, line.length()));
						} else {
							appProperties.put(line.substring(0, colonPos), "");
						}
					}
				}
				br.close();
			} catch (Exception err) {
			}
			try {
				DataInputStream dis = new DataInputStream(getResourceAsStream(new String(datResource)));
				// available() is taken as the size of the whole asset; the text is stored under
				// "dat" only when it reports at least one byte.
				int aLen = dis.available();
				if (aLen > 0) {
					byte[] datData = new byte[aLen];
					dis.readFully(datData);
					String datStr = new String(datData);
					if (datStr != null) {
						appProperties.put("dat", datStr);
					}
				}
				closeStream(dis);
			} catch (Exception ignored) {
			}
		}

		String ret = null;
		// ret is always null here, so any non-null key is looked up; a null key returns null.
		if (ret == null && key != null) {
			ret = (String) appProperties.get(key);
		}
		return ret;
	}

	/**
	 * Null-safe; errors on close are ignored.
	 */
	public static void closeStream(InputStream stream) {
		if (stream != null)
			try {
				stream.close();
			} catch (Exception ignored) {
			}
	}

	/**
	 * With omitLen false, a two-byte big-endian length of dataIn is prepended so that
	 * DataInputStream.readUTF can read raw modified UTF-8 bytes. With omitLen true, the array must
	 * already start with that length. Null input gives "", and malformed input prints the stack
	 * trace and returns null.
	 */
	public static String readUtf(byte[] dataIn, boolean omitLen) {
		String s = null;

		if (dataIn == null) {
			s = "";
		} else {
			if (!omitLen) {
				byte[] dataOut = new byte[2 + dataIn.length];
				int len = dataIn.length;
				dataOut[0] = (byte) (len >> 8 & 0xFF);
				dataOut[1] = (byte) (len & 0xFF);
				System.arraycopy(dataIn, 0, dataOut, 2, dataIn.length);
				dataIn = dataOut;
			}
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(dataIn);
				DataInputStream dis = new DataInputStream(bais);
				s = dis.readUTF();
			} catch (IOException err) {
				err.printStackTrace();
			}
		}
		return s;
	}

	/**
	 * Inverse of readUtf: writeUTF emits a two-byte length followed by the bytes. omitLen true
	 * keeps that prefix and false strips it; null is written as "".
	 */
	public static byte[] writeUtf(String data, boolean omitLen) {
		if (data == null) {
			data = "";
		}
		byte[] dataOut = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeUTF(data);
			dataOut = baos.toByteArray();
			dos.close();
			baos.close();
		} catch (IOException e) {
		}
		if (!omitLen) {
			byte[] dataRes = new byte[dataOut.length - 2];
			System.arraycopy(dataOut, 2, dataRes, 0, dataRes.length);
			dataOut = dataRes;
		}
		return dataOut;
	}

	/**
	 * Creates missing parent folders and the file, then overwrites its contents. The stream is
	 * closed even when the write fails, and the IOException still reaches the caller.
	 */
	private static void writeFile(File aFile, byte[] data) throws IOException {
		File parent = aFile.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		if (!aFile.exists()) {
			aFile.createNewFile();
		}
		OutputStream aStream = null;
		try {
			aStream = new FileOutputStream(aFile);
			aStream.write(data);
			aStream.flush();
		} finally {
			closeQuietly(aStream);
		}
	}

	public static final void closeQuietly(OutputStream aStream) {
		if (aStream != null)
			try {
				aStream.close();
			} catch (Exception ignored) {
			}
	}

	/**
	 * The whole file is read into one array sized by its length; IOExceptions propagate.
	 */
	private static byte[] readFile(File aFile) throws IOException {
		RandomAccessFile aStream = new RandomAccessFile(aFile, "r");
		byte[] outputBytes = new byte[(int) aStream.length()];
		aStream.readFully(outputBytes);
		aStream.close();
		return outputBytes;
	}

	public static final void disconnectQuietly(HttpURLConnection con) {
		if (con != null)
			try {
				con.disconnect();
			} catch (Exception ignored) {
			}
	}

	// Returns true only when there is no data to save.
	public static final boolean saveData(String filename, byte[] data, boolean crypt) {
		boolean ret;
		if (data != null) {
			if (crypt) {
				// each byte is XORed with the previous plain byte, starting with 0x40
				int len = data.length;
				byte prev = 0x40;
				for (int i = 0; i < len; i++) {
					byte t = data[i];
					// Example: {1, 2} becomes {0x40^1, 1^2} = {0x41, 0x03}.
					data[i] = (byte) (prev ^ data[i]);
					prev = t;
				}
			}
			FileOutputStream os = null;
			try {
				os = ((Activity) AppContext.activity).openFileOutput(filename + ".dddat", Context.MODE_PRIVATE);
				os.write(data);
			} catch (Exception e) {
			}
			closeQuietly(os);
			ret = false;
		} else {
			ret = true;
		}

		return ret;
	}

	/**
	 * Reverses saveData, so {0x41, 0x03} decodes back to {1, 2}. Returns null when the file is
	 * missing, empty or unreadable; available() is taken as the file size.
	 */
	public static final DataInputStream openData(String filename, boolean crypt) {
		DataInputStream dis = null;
		byte[] data = null;
		FileInputStream is = null;
		try {
			is = ((Activity) AppContext.activity).openFileInput(filename + ".dddat");
			DataInputStream dis2 = new DataInputStream(is);
			if (dis2.available() > 0) {
				data = new byte[dis2.available()];
				dis2.readFully(data);
			}
		} catch (Exception e) {
		}
		closeStream(is);
		if (data != null) {
			if (crypt) {
				int len = data.length;
				byte prev = 0x40;
				for (int i = 0; i < len; i++) {
					data[i] = (byte) (prev ^ data[i]);
					// prev takes the decoded byte here, just as saveData's prev takes the plain
					// byte; the two loops must stay in step or the data will not round-trip.
					prev = data[i];
				}
			}
			dis = new DataInputStream(new ByteArrayInputStream(data));
		}
		return dis;
	}

	/**
	 * Uses the same ".dddat" name rule as saveData; the result of delete is ignored.
	 */
	public static final void deleteData(String filename) {
		try {
			File root = ((Activity) AppContext.activity).getFilesDir();
			File f = new File(root, filename + ".dddat");
			f.delete();
		} catch (Exception e) {
		}
	}

	// Base64-decodes, then XORs each byte with the previous encoded byte, starting with 49.
	static final byte[] decryptString(String encrypted) {
		byte[] dataIn = Base64Codec.decode(encrypted);
		byte[] out = new byte[dataIn.length];
		int prev = 49;
		for (int i = 0; i < dataIn.length; ++i) {
			out[i] = (byte) (prev ^ dataIn[i]);
			prev = dataIn[i];
		}
		return out;
	}

	/**
	 * Reads pairs of readUTF strings until a read fails, normally at the end of the data. A key
	 * with no value after it is dropped, and a later duplicate key overwrites an earlier one.
	 */
	private static final void loadProperties(String name) {
		try {
			String propData = getAppProperty(name);
			if (propData != null) {
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(decryptString(propData)));
				while (true) {
					try {
						String key = dis.readUTF();
						String value = dis.readUTF();
						// This runs while getProperty holds the properties lock; the nested lock
						// in setProperty is reentrant.
						setProperty(key, value);
					} catch (Exception ignored) {
						break;
					}
				}
				closeStream(dis);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns any runtime error from readAppProperty into null.
	 */
	public static final String getAppProperty(String name) {
		String ret = null;
		try {
			ret = readAppProperty(name);
		} catch (Exception ignored) {
		}
		return ret;
	}

	/**
	 * Returns the package's versionName, or null on any failure.
	 */
	public static final String getAppVersion() {
		String ret = null;
		try {
			PackageInfo pi = ((Activity) AppContext.activity).getPackageManager().getPackageInfo(((Activity) AppContext.activity).getPackageName(), 0);
			ret = pi.versionName;
		} catch (Exception e) {
		}
		return ret;
	}

	public static final String getDeviceId2() {
		return getImeiProperty();
	}

	/**
	 * First tries the system property whose name is decoded from imeiPropertyKey. A result of 2
	 * characters or fewer falls back to lookupDeviceId, and any Throwable gives null.
	 */
	private static final String getImeiProperty() {
		String key = null;
		try {
			key = System.getProperty(readUtf(imeiPropertyKey, true));
			if (key == null || key.length() <= 2)
				key = lookupDeviceId();
		} catch (Throwable e) {
			e.printStackTrace();
			key = null;
		}
		return key;
	}

	public static final String getDeviceName() {
		return "" + Build.MANUFACTURER + " " + Build.MODEL;
	}

	/**
	 * A leading '/' is stripped because asset paths are relative. A null or empty name throws
	 * inside the try and returns null.
	 */
	public static final InputStream getResourceAsStream(String resName) {
		InputStream stream = null;
		try {
			stream = resName.charAt(0) == '/' ? ((Activity) AppContext.activity).getAssets().open(resName.substring(1)) : ((Activity) AppContext.activity).getAssets().open(resName);
		} catch (Exception ignored) {
		}
		return stream;
	}

	private static final void loadAppProperties() {
		String propertyName = new String(new byte[] {100, 97, 116});
		loadProperties(propertyName);
	}

	// Falls back from the telephony id to ANDROID_ID, then to a UUID kept in a file on external storage.
	private static final String lookupDeviceId() {
		if (cachedDeviceId == null) {
			try {
				cachedDeviceId = ((TelephonyManager) ((Activity) AppContext.activity).getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			} catch (Exception ignored) {
			}
			if (cachedDeviceId == null || cachedDeviceId.trim().length() < 2) {
				try {
					cachedDeviceId = Settings.Secure.getString(((Activity) AppContext.activity).getContentResolver(), Settings.Secure.ANDROID_ID);
				} catch (Exception e) {
				}
			}
			// This specific ANDROID_ID value is treated the same as a missing one.
			if ("9774d56d682e549c".equals(cachedDeviceId) || cachedDeviceId == null || cachedDeviceId.trim().length() < 2) {
				try {
					File extFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separatorChar + storageFolder);
					File idFile = new File(extFolder, idFilePrefix + "dmo");
					if (!idFile.exists()) {
						String id = UUID.randomUUID().toString();
						writeFile(idFile, writeUtf(id, true));
					}
					byte[] data = readFile(idFile);
					String readedId = readUtf(data, true);
					cachedDeviceId = readedId;
				} catch (Exception e) {
				}
			}
		}
		if (cachedDeviceId != null) {
			// A too-short id is dropped so that the next call retries every source.
			if (cachedDeviceId.trim().length() < 2) cachedDeviceId = null;
		}
		return cachedDeviceId;
	}

	/**
	 * A null value removes the key.
	 */
	public static final void setProperty(String key, String value) {
		synchronized (properties) {
			if (value == null) {
				properties.remove(key);
			} else {
				properties.put(key, value);
			}
		}
	}

	/**
	 * Loading runs under the lock, so concurrent first calls load only once. propertiesLoaded is
	 * set even when loading found nothing, so the load is not retried. A name that is absent
	 * returns defaultValue.
	 */
	public static final String getProperty(String name, String defaultValue) {
		synchronized (properties) {
			if (!propertiesLoaded) {
				loadAppProperties();
				propertiesLoaded = true;
			}
			String ret = (String) properties.get(name);
			if (ret == null) {
				ret = defaultValue;
			}
			return ret;
		}
	}

	private Util() {
	}

	/**
	 * An InterruptedException is swallowed; Thread.sleep clears the thread's interrupt flag when
	 * it throws it.
	 */
	public static final void sleep(long j) {
		try {
			Thread.sleep(j);
		} catch (Exception ignored) {
		}
	}
}
