/*
 * Downloads, checks and locates a set of resource files kept on device storage under a cache
 * version number. download wraps downloadAsynch, which starts downloadProc on a new thread.
 * downloadProc fetches a pack index from one of several hosts and asks the user once. It then
 * picks a storage directory and pulls each zip pack through downloadAndUnpack, writing the
 * unpacked names into a local index file. Progress reaches the listener through setDownloadState
 * as percentages 0..100 or negative state codes. The static fCacheDir, set by isExists or by a
 * finished download, is the directory getCachedResourceAsStream reads. The global property keyed
 * by CACHE_PATH_PRP lets a later run find that directory again.
 */
package com.jalrorel.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import com.jalrorel.sdk.android.AppCtrl;
import com.jalrorel.sdk.gui.Label;
import com.jalrorel.sdk.gui.WindowController;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.AndroidUtils;

class CacheManager
{

	/**
	 * Key of the global property holding the cache directory path; the same object is also the
	 * lock shared by downloadAsynch and delete.
	 */
	private final static String CACHE_PATH_PRP = new String(new byte[] { 67, 65, 67, 72, 69, 80, 65, 84, 72, 80, 82, 80 });
	private final static String CACHE_INDEX_NAME = "index.kdsch";
	/**
	 * Last non-negative progress value delivered by setDownloadState, used to skip repeated equal
	 * values; -1 means nothing has been delivered yet.
	 */
	private static int iLastProgressPercent = -1;
	/**
	 * Set by cancelDownload and cleared at the start of each downloadAsynch; read inside the
	 * unpack loop and after a failed pack.
	 */
	private static boolean bCancelDownload = false;
	/**
	 * Directory that cached resources are opened from; null until isExists confirms a complete
	 * cache or downloadProc finishes, and reset to null by delete.
	 */
	private static File fCacheDir = null;
	private final static byte[] DOWNLOAD_CACHE_URL_MAIN = new byte[] { 0, 104, 104, 116, 116, 112, 58, 47, 47, 99, 100, 110, 46, 104, 101, 114, 111, 99, 114, 97, 102, 116, 46, 99, 111, 109, 47, 101, 120, 116, 101, 114, 110, 97, 108, 47, 97, 112, 105, 47, 99, 100, 110, 47, 63, 103, 105, 100, 61, 123, 103, 105, 100, 125, 38, 112, 102, 109, 61, 123, 112, 102, 109, 125, 38, 118, 101, 114, 61, 123, 118, 101, 114, 125, 38, 115, 101, 116, 61, 123, 115, 101, 116, 125, 38, 116, 121, 112, 101, 61, 123, 116, 121, 112, 101, 125, 38, 105, 100, 120, 61, 123, 105, 100, 120, 125 };
	private final static byte[] DOWNLOAD_CACHE_URL_RESERVE = new byte[] { 0, 73, 104, 116, 116, 112, 115, 58, 47, 47, 115, 51, 46, 97, 109, 97, 122, 111, 110, 97, 119, 115, 46, 99, 111, 109, 47, 104, 99, 95, 114, 101, 115, 47, 123, 103, 105, 100, 125, 95, 123, 112, 102, 109, 125, 95, 123, 115, 101, 116, 125, 123, 116, 121, 112, 101, 125, 95, 118, 123, 118, 101, 114, 125, 95, 105, 123, 105, 100, 120, 125, 46, 100, 97, 116 };

	private CacheManager()
	{
	}

	/**
	 * Runs the download through a listener that turns state codes into a Boolean: -1 (already
	 * cached) and -3 (finished) give true, -4 (failed) and -5 (cancelled) give false. The returned
	 * value is whatever Utils.waitResult yields for that listener.
	 */
	final static boolean download(final int cache_version, final String cache_set, final String cache_type)
	{
		final CommonResultListener callback = new CommonResultListener()
		{
			// Shows the percentage text inside the wait screen; refreshed on each progress value
			// once the screen exists.
			final Label lblProgress = new Label(null);
			WindowController waitDialogCtrl = null;

			@Override
			public synchronized void onResult(Object result)
			{
				int state_progress = ((Integer)result).intValue();
				if (state_progress >= 0)
				{
					lblProgress.text = state_progress + "%";
					if (waitDialogCtrl != null)
					{
						waitDialogCtrl.refresh();
					}
				}
				else
				{
					switch (state_progress)
					{
						case -1:
						case -3:
							disableWaitDialog();
							super.onResult(true);
							break;
						case -4:
						case -5:
							disableWaitDialog();
							super.onResult(false);
							break;
						case -2:
							//show waitscreen
							if (waitDialogCtrl == null)
							{
								// Code -2 is sent first by downloadProc, so the wait screen is
								// opened only once per download even if -2 repeats.
								waitDialogCtrl = (HCLib.getGUI().showWaitScreen(lblProgress, null));
								Utils.setAppOnBackground(true);
							}
							break;
					}
				}
			}

			// Closes the wait screen if one is open and restores the background flag set when it
			// opened; harmless when no screen was shown.
			private void disableWaitDialog()
			{
				if (waitDialogCtrl != null)
				{
					waitDialogCtrl.close();
					waitDialogCtrl = null;
					Utils.setAppOnBackground(false);
				}
			}
		};
		downloadAsynch(cache_version, cache_set, cache_type, callback);
		return ((Boolean)Utils.waitResult(callback)).booleanValue();
	}

	/**
	 * Returns false without starting a thread when isExists already finds a matching cache, after
	 * reporting -1 if a listener was given. A null listener is rejected only when a download is
	 * actually needed.
	 */
	final static boolean downloadAsynch(final int cache_version, final String cache_set, final String cache_type, final OnResultListener callback)
	{
		synchronized (CACHE_PATH_PRP)
		{
			// Clears any earlier cancel so a new download is not stopped at once by a stale flag.
			bCancelDownload = false;
			if (isExists(cache_version))
			{
				if (callback != null)
				{
					setDownloadState(-1, callback, null);
				}
				return false;
			}
			if (callback == null)
			{
				throw new IllegalArgumentException("listener==null");
			}
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					downloadProc(cache_version, cache_set, cache_type, callback);
				}
			}).start();

			Thread.yield();
			return true;
		}
	}

	/**
	 * Removes the stored cache directory and forgets it. Failures while deleting files are
	 * ignored, but the property is always cleared and saved, so afterwards isExists returns false.
	 */
	final static void delete()
	{
		synchronized (CACHE_PATH_PRP)
		{
			try
			{
				String sCachePath = HCLib.getGlobalProperty(CACHE_PATH_PRP);
				if (sCachePath != null && sCachePath.length() > 0)
				{
					AndroidUtils.deleteDirectory(new File(sCachePath));
				}
			}
			catch (Throwable e)
			{
			}

			fCacheDir = null;
			HCLib.setGlobalProperty(CACHE_PATH_PRP, null);
			HCLib.saveGlobalProperties();
		}
	}

	final static void cancelDownload()
	{
		bCancelDownload = true;
	}

	/**
	 * Opens a file relative to fCacheDir; returns null before a cache is known, for a null name,
	 * or when the file cannot be opened.
	 */
	final static InputStream getCachedResourceAsStream(String name)
	{
		if (fCacheDir != null && name != null)
		{
			try
			{
				return (new FileInputStream(new File(fCacheDir, name)));
			}
			catch (Exception e)
			{
			}
		}
		return null;
	}

	/**
	 * A cache counts as present only when the stored path is a directory whose index file starts
	 * with the same version and every name listed after the count still exists. Any read error,
	 * such as a truncated index, makes the result false. As a side effect, a match sets fCacheDir.
	 */
	private final static boolean isExists(final int iCacheVersion)
	{
		try
		{
			String sCachePath = HCLib.getGlobalProperty(CACHE_PATH_PRP);

			if (sCachePath != null && sCachePath.length() > 0)
			{
				File fDir = new File(sCachePath);
				File fCacheIndex = new File(sCachePath, CACHE_INDEX_NAME);

				if (fDir.exists() && fDir.isDirectory() && fCacheIndex.exists() && fCacheIndex.isFile())
				{
					DataInputStream in = new DataInputStream(new FileInputStream(fCacheIndex));
					if (in.readInt() == iCacheVersion)
					{
						long numPacks = in.readLong();
						// The count written by downloadProc is the file count from the server
						// index, followed by one UTF name per unpacked zip entry.
						for (long i = 0; i < numPacks; i++)
						{
							String filename = sCachePath + File.separator + in.readUTF();
							if (!new File(filename).exists())
							{
								return false;
							}
						}
						fCacheDir = new File(sCachePath);
						return true;
					}
				}
			}
		}
		catch (Exception e)
		{
		}
		return false;
	}

	/**
	 * Tries each index URL in turn and returns true on the first host whose packs all download and
	 * verify. Each host attempt starts by deleting the stored cache, so a failed attempt leaves
	 * nothing marked as usable. Every return path reports a terminal state code to the listener.
	 */
	private final static boolean downloadProc(int cache_version, String cache_set, String cache_type, OnResultListener callback)
	{
		boolean bIsOk = true;
		int userDecision = 0;
		int iStartProgress = 0;
		double dCurrentPackSpeed = 0;
		int iCurrentPack = 0;
		CachePackInfo[] arrCachePacks = null;
		Vector<String> arrUrlHosts = null;
		File fNewCacheDir = null;

		// Serialises whole download runs with a separate lock from the one guarding delete and
		// downloadAsynch.
		synchronized (DOWNLOAD_CACHE_URL_MAIN)
		{
			setDownloadState(-2, callback, null);
			setDownloadState(0, callback, null); //iLastProgressPercent=0

			if (cache_set == null)
			{
				cache_set = "";
			}
			if (cache_type == null)
			{
				cache_type = "";
			}

			// Resets the dedup value so the next non-negative progress is always delivered.
			iLastProgressPercent = -1;

			// 		IF NO CONNECTION EXIST - THROW ERROR MESSAGE
			if (!checkNetworks())
			{
				setDownloadState(-4, callback, "Необходим доступ в интернет для загрузки дополнительных файлов. Пожалуйста, включите доступ и перезапустите игру.");
				return false;
			}

			arrUrlHosts = getIndexURLs(cache_version, cache_set, cache_type);
			for (int hostIndex = 0; hostIndex < arrUrlHosts.size(); hostIndex++)
			{
				DataOutputStream out = null;
				try
				{
					delete();
					bIsOk = true;

					String INDEX_URL = arrUrlHosts.elementAt(hostIndex);
					int index = INDEX_URL.lastIndexOf("/");
					if (index == -1 || index >= INDEX_URL.length() - 1)
					{
						continue;
					}

					final String CACHE_URL = INDEX_URL.substring(0, index + 1);

					// 			DOWNLOAD INDEX FILE
					long[] index_info = new long[3];// compressed_size, files_count, cache_size
					arrCachePacks = downloadIndex(INDEX_URL, index_info);

					// 			IF NO PACKS IN CDN - TRY NEXT HOST
					if (arrCachePacks == null || arrCachePacks.length < 1)
					{
						continue;
					}
					final long nCompressedSize = index_info[0];
					final long nFilesCount = index_info[1];
					final long nCacheSize = index_info[2];

					// 			ASK USER FOR CONTINUE ONLY ONCE
					if (userDecision == 0)
					{
						if (Utils.getUserChoise("Загрузка", "Необходимо скачать из интернета " + Formatter.formatFileSize(AppCtrl.context, nCompressedSize), Strings.getProperty(Strings.TXT_OK), Strings.getProperty(Strings.TXT_CANCEL)))
						{
							userDecision = 1;
						}
						else
						{
							setDownloadState(-5, callback, null);
							return false;
						}
					}

					setDownloadState(1, callback, null);
					Thread.yield();
					fNewCacheDir = getCacheDir(nCacheSize, callback);
					if (fNewCacheDir == null)
					{
						return false;
					}

					// Local index layout: int version, long file count, then one UTF name per
					// file, read back by isExists.
					out = new DataOutputStream(new FileOutputStream(new File(fNewCacheDir, CACHE_INDEX_NAME)));
					out.writeInt(cache_version);
					out.writeLong(nFilesCount);

					CachePackInfo tmpPack;
					// Spreads the remaining percent over the cache size in KB. After
					// setDownloadState(1) this is 99; for nCacheSize 10,240,000 bytes, 10000 KB
					// gives 0.0099 percent per KB.
					final double dAvaliableProgress = 100 - iLastProgressPercent;
					final double dCacheSize_Kb = nCacheSize / 1024;
					dCurrentPackSpeed = dAvaliableProgress / dCacheSize_Kb;

					for (iCurrentPack = 0; iCurrentPack < arrCachePacks.length; ++iCurrentPack)
					{
						iStartProgress = iLastProgressPercent;
						tmpPack = arrCachePacks[iCurrentPack];
						if (!downloadAndUnpack(tmpPack, CACHE_URL, fNewCacheDir, callback, iStartProgress, dCurrentPackSpeed, out))
						{
							if (bCancelDownload)
							{
								Utils.closeOutputStream(out);
								setDownloadState(-5, callback, null);
								return false;
							}
							bIsOk = false;
							break;
						}
						Thread.yield();
					}

					// The directory path is stored and saved only after every pack verified, so
					// isExists never points at a half-filled directory.
					if (bIsOk)
					{
						fCacheDir = fNewCacheDir;
						HCLib.setGlobalProperty(CACHE_PATH_PRP, fNewCacheDir.getPath());
						HCLib.saveGlobalProperties();
						setDownloadState(100, callback, null);
						Utils.sleep(100);
						setDownloadState(-3, callback, null);
						Utils.closeOutputStream(out);
						return true;
					}
					else
					{
						Utils.closeOutputStream(out);
						continue;
					}
				}
				catch (Throwable e)
				{
					Utils.closeOutputStream(out);
					continue;
				}
			}

			setDownloadState(-4, callback, "Неудается скачать файлы. Попоробуйте через некоторое время.");
		}
		return false;
	}

	/**
	 * Shows any message before notifying the listener. Progress above 100 is clamped to 100, and a
	 * value equal to the last one is dropped; negative codes are always forwarded.
	 */
	private final static void setDownloadState(int state, OnResultListener callback, String message)
	{
		// negative values are state codes, the others are progress in percent
		if (message != null)
		{
			Utils.showMessage("Загрузка", message, Strings.getProperty(Strings.TXT_OK));
		}

		if (state >= 0)
		{
			if (iLastProgressPercent != state)
			{
				iLastProgressPercent = (state > 100) ? (100) : (state);
				callback.onResult(new Integer(iLastProgressPercent));
			}
		}
		else
		{
			callback.onResult(new Integer(state));
		}
	}

	/**
	 * Any failure, including a null active network info from ConnectivityManager, counts as
	 * offline.
	 */
	private final static boolean checkNetworks()
	{
		try
		{
			ConnectivityManager cm = (ConnectivityManager)AppCtrl.context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (!netInfo.isConnected())
			{
				throw new Exception("no net");
			}

			netInfo.getType();
			return true;
		}
		catch (Throwable t)
		{
			return false;
		}
	}

	/**
	 * Fetches the server index and passes it through Utils.checkCRC32; a null or empty body or a
	 * failed check gives null. Layout: int pack count, longs compressed size, file count and
	 * unpacked cache size into index_info[0..2], then per pack a UTF name, long unpacked size and
	 * long CRC32.
	 */
	private final static CachePackInfo[] downloadIndex(String url, long[] index_info)
	{
		try
		{
			byte[] buf = Utils.httpRequest(url, "GET", null);
			if (buf == null || buf.length == 0)
			{
				return null;
			}

			buf = Utils.checkCRC32(buf);
			if (buf == null)
			{
				return null;
			}

			DataInputStream in = new DataInputStream(new ByteArrayInputStream(buf));
			int numPacks = in.readInt();
			index_info[0] = in.readLong();
			index_info[1] = in.readLong();
			index_info[2] = in.readLong();

			CachePackInfo[] packs = new CachePackInfo[numPacks];

			String filename;
			long unpacked_size, crc32;
			for (int i = 0; i < numPacks; i++)
			{
				filename = in.readUTF();
				unpacked_size = in.readLong();
				crc32 = in.readLong();
				packs[i] = new CachePackInfo(filename, unpacked_size, crc32);
			}
			return packs;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Adds a 1 MB margin, so 50 MB of cache needs more than 51 MB free. External app storage is
	 * tried first when mounted, then internal storage. The chosen folder gets a fresh subdirectory
	 * named after the app ID, with any old one deleted. Returns null after reporting -4 when no
	 * storage fits or the subdirectory cannot be made.
	 */
	private final static File getCacheDir(long requiredSize, OnResultListener callback)
	{
		File fResKdsch = null;
		File[] arrCacheStorages = null;
		requiredSize = requiredSize + 1024 * 1024;

		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			arrCacheStorages = new File[2];
			arrCacheStorages[0] = AppCtrl.context.getExternalFilesDir(null); // external storage
			arrCacheStorages[1] = AppCtrl.context.getFilesDir(); // internal storage
		}
		else
		{
			arrCacheStorages = new File[1];
			arrCacheStorages[0] = AppCtrl.context.getFilesDir();
		}

		for (int i = 0; i < arrCacheStorages.length; ++i)
		{
			try
			{
				fResKdsch = arrCacheStorages[i];
				if (!fResKdsch.exists())
				{
					fResKdsch.mkdirs();
				}

				StatFs stat = new StatFs(fResKdsch.getPath());
				// Computed in long so large block counts times block size do not overflow int.
				long freeMemory = ((long)stat.getAvailableBlocks()) * stat.getBlockSize();
				if (freeMemory > requiredSize)
				{
					break; // find enough storage 
				}
				fResKdsch = null; // not enough memory
			}
			catch (Exception e)
			{
				fResKdsch = null;
			}
		} // end loop

		if (fResKdsch == null)
		{
			setDownloadState(-4, callback, "Недостаточно свободного места! Для скачиваемых файлов необходимо: " + Formatter.formatFileSize(AppCtrl.context, requiredSize));
			return null;
		}

		fResKdsch = new File(fResKdsch, "" + HCLib.getAppID());
		if (fResKdsch.exists())
		{
			try
			{
				AndroidUtils.deleteDirectory(fResKdsch);
			}
			catch (Exception e)
			{
			}
		}
		if (!fResKdsch.mkdir() || !fResKdsch.exists())
		{
			setDownloadState(-4, callback, Strings.getProperty(Strings.TXT_ERROR) + " 19");
			return null;
		}

		// keep the cached files out of the media scanner
		try
		{
			OutputStream outNoMedia = new FileOutputStream(new File(fResKdsch, ".nomedia"));
			outNoMedia.write(1);
			Utils.closeOutputStream(outNoMedia);
		}
		catch (Exception e)
		{
		}
		return fResKdsch;
	}

	/**
	 * Builds the host list: the main template, with placeholders filled, is requested and its
	 * response body is used as the first index URL when present. The filled reserve template is
	 * always appended last, so the list is never empty.
	 */
	private final static Vector<String> getIndexURLs(final int cache_version, final String cache_set, final String cache_type)
	{
		Vector<String> vUrls = new Vector<String>();
		final String INDEX_URL[] =
		{
			"{gid}", "{pfm}", "{ver}", "{set}", "{type}", "{idx}"
		};
		final String INDEX_URL_VALUES[] =
		{
			"" + HCLib.getAppID(), HCLib.getPlatformChar(), "" + cache_version, cache_set, cache_type, "0"
		};

		String url;
		try
		{
			byte[] buf = Utils.httpRequest(Utils.stringReplace(Utils.utfBytes2String(DOWNLOAD_CACHE_URL_MAIN, true), INDEX_URL, INDEX_URL_VALUES), "GET", null);

			url = Utils.utfBytes2String(buf, false);
			if (url != null)
			{
				vUrls.addElement(url);
			}
		}
		catch (Exception e)
		{
		}

		vUrls.addElement(Utils.stringReplace(Utils.utfBytes2String(DOWNLOAD_CACHE_URL_RESERVE, true), INDEX_URL, INDEX_URL_VALUES));
		return vUrls;
	}

	/**
	 * Makes up to five attempts, sleeping 5 s after each failed one, and restarts progress at
	 * iStartProgress each time. A pack passes only when the total uncompressed bytes equal
	 * unpacked_size and the CRC32 of the raw downloaded stream equals crc32. Cancelling returns
	 * false at once, with streams closed in finally.
	 */
	private final static boolean downloadAndUnpack(CachePackInfo packInfo, final String CACHE_URL, File cacheDir, OnResultListener callback, int iStartProgress, double dCurrentPackSpeed, DataOutputStream index)
	{
		for (int j = 0; j < 5; ++j)
		{
			HttpConnection http = null;
			InputStream httpin = null;
			ZipInputStream zipin = null;
			ZipEntry entry = null;

			DataOutputStreamEx out = null;
			long actual_size = 0;
			int iProgress = iStartProgress;
			setDownloadState(iStartProgress, callback, null);
			try
			{
				http = Utils.httpConnection(CACHE_URL + packInfo.filename, "GET", null);
				if (http != null && http.getResponseCode() == HttpConnection.HTTP_OK)
				{
					httpin = new CheckedInputStream(http.openInputStream(), new CRC32());
					zipin = new ZipInputStream(httpin);

					while ((entry = zipin.getNextEntry()) != null)
					{
						// Entry names using backslashes are mapped to the platform separator
						// before building the target file.
						String filename = entry.getName().replace("\\", File.separator);
						File file = new File(cacheDir.getPath() + File.separator + filename);
						String sCanonicalDir = cacheDir.getCanonicalPath() + File.separator;
						// Entries whose canonical path would fall outside the cache directory
						// abort the attempt with an IOException.
						if (!file.getCanonicalPath().startsWith(sCanonicalDir))
						{
							throw new IOException("invalid entry: " + filename);
						}
						if (file.exists())
						{
							file.delete();
						}
						else
						{
							File dir = file.getParentFile();
							if (dir != null && !dir.exists())
							{
								dir.mkdirs();
							}
						}
						out = new DataOutputStreamEx(new FileOutputStream(file, false));

						byte b[] = new byte[1024];
						int n = 0, totalDownloaded = 0;
						while ((n = zipin.read(b)) != -1)
						{
							if (bCancelDownload)
							{
								return false;
							}
							totalDownloaded += n;
							actual_size += n;
							out.write(b, 0, n);
							// Progress inside an entry grows by whole KB read from it times the
							// per-KB rate, starting from the value reached after previous entries.
							setDownloadState((int)(iProgress + (totalDownloaded / 1024) * dCurrentPackSpeed), callback, null);
						}
						iProgress = (int)(iProgress + (totalDownloaded / 1024) * dCurrentPackSpeed);
						// Each unpacked entry name is appended to the local index so isExists can
						// later check it exists.
						index.writeUTF(filename);
						Utils.closeOutputStream(out);
						zipin.closeEntry();
						out = null;
					}

					// read the rest of the raw stream so the checksum covers all of it
					while (httpin.read() != -1)
					{
					}

					long crc32 = ((CheckedInputStream)httpin).getChecksum().getValue();
					if (packInfo.unpacked_size == actual_size && packInfo.crc32 == crc32)
					{
						return true;
					}
				}
			}
			catch (Throwable t)
			{
			}
			finally
			{
				Utils.closeOutputStream(out);
				Utils.closeInputStream(zipin);
				Utils.closeConnection(http);
			}

			Utils.sleep(5000);
		}
		return false;
	}

	/**
	 * Holds one pack entry from the server index: the name relative to the index folder, the
	 * expected total uncompressed size and the expected CRC32 of the raw zip.
	 */
	private static final class CachePackInfo
	{
		public String filename;
		public long unpacked_size, crc32;

		public CachePackInfo(String filename, long unpacked_size, long crc32)
		{
			this.filename = filename;
			this.unpacked_size = unpacked_size;
			this.crc32 = crc32;
		}
	}
}
