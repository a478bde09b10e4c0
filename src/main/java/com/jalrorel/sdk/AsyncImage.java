package com.jalrorel.sdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public class AsyncImage
{
	/**
	 * Protocol codes returned by getProtocol; any URL without one of the two prefixes counts as
	 * web.
	 */
	private final static int PROTOCOL_RESOURCE = 0;
	private final static int PROTOCOL_RMS = 1;
	private final static int PROTOCOL_WEB = 2;
	private final static String PREF_PROTOCOL_RESOURCE = "res://";
	private final static String PREF_PROTOCOL_RMS = "rms://";

	private boolean bAnimation = false;
	private final static String RMS_NAME = "AIRS9067";
	/**
	 * 336 hours; multiplied by 3600000 in loadCacheInfo this gives 1,209,600,000 ms, which still
	 * fits in an int.
	 */
	private final static int CACHE_TIMEOUT_HOURS = 14 * 24;
	/**
	 * Positions inside each three-string cache entry array, which is also the order the fields are
	 * stored on disk.
	 */
	private final static int CACHE_IND_TIMESTAMP = 1;
	private final static int CACHE_IND_SLOT = 0;
	private final static int CACHE_IND_ID = 2;
	private final static int CACHE_PARAMS_LEN = 3;
	/**
	 * Set once the index has been read; reset() clears it so the next cache access reads the index
	 * again.
	 */
	private static boolean bLoaded = false;
	/**
	 * Maps URL to String[CACHE_PARAMS_LEN]; all access happens under synchronized (CACHE).
	 */
	private final static Hashtable CACHE = new Hashtable();
	private final static Object ThreadSynch = new Object();
	/**
	 * An instance stays in this queue until the loader has finished with it, so waitLoad treats
	 * membership as "still loading".
	 */
	private final static Vector LOADING = new Vector();
	private static Loader loader = null;
	private Image image = null;
	private byte[][] animation = null;
	private String URL = null;
	private String URL_frm = null;
	private int width = 0;
	private int height = 0;
	/**
	 * Counts failed web attempts, so a web load is retried once.
	 */
	private int load_try = 0;
	private String cache_id = null;
	/**
	 * Marks that load was requested, so repeated load() calls do nothing until unload().
	 */
	private boolean bLoad = false;
	private boolean bError = false;

	/**
	 * Used only by createAsyncImageFrom, which fills the fields through readFrom.
	 */
	private AsyncImage()
	{
	}

	/**
	 * Nothing is fetched until load(); a null cacheID keeps fetched web data out of the cache.
	 */
	public AsyncImage(String url, int width, int height, String cacheID)
	{
		if (url == null || url.length() == 0)
			throw new IllegalArgumentException("null url");
			
		this.URL = url;
		this.width = width;
		this.height = height;
		this.cache_id = cacheID;
		bAnimation = false;
	}

	public AsyncImage(String url1, String url2, int width, int height, String cacheID)
	{
		if (url1 == null || url1.length() == 0 ||
			url2 == null || url2.length() == 0)
			throw new IllegalArgumentException("null url");
			
		this.URL = url1;
		this.URL_frm = url2;
		this.width = width;
		this.height = height;
		this.cache_id = cacheID;
		bAnimation = true;
	}

	/**
	 * URL stays null, so load() never queues this instance.
	 */
	public AsyncImage(Image image)
	{
		this.image = image;
		bAnimation = false;
	}

	/**
	 * Accepts null or exactly two frames, matching the two URLs of the animated form.
	 */
	public AsyncImage(byte[][] anm)
	{
		if (anm != null && anm.length != 2)
			throw new IllegalArgumentException("anm size: " + anm.length);
			
		this.animation = anm;
		bAnimation = true;
	}

	/**
	 * With bLoadOnce the caller blocks until the loader is done with this instance.
	 */
	public AsyncImage(String url, int width, int height, String cacheID, boolean bLoad, boolean bLoadOnce)
	{
		this(url, width, height, cacheID);
		if (bLoad)
		{
			load();
			if (bLoadOnce)
			{
				waitLoad();
			}
		}
	}

	public AsyncImage(String url1, String url2, int width, int height, String cacheID, boolean bLoad, boolean bLoadOnce)
	{
		this(url1, url2, width, height, cacheID);
		if (bLoad)
		{
			load();
			if (bLoadOnce)
			{
				waitLoadAnimation();
			}
		}
	}

	public void load()
	{
		// The LOADING lock makes the check-and-enqueue atomic with the loader's own queue changes.
		synchronized (LOADING)
		{
			if (!bLoad)
			{
				bError = false;
				// An instance that is already ready, or has no URL, is only marked as requested.
				if (!isReady() && URL != null && URL.length() > 0)
					add2LoadQueue(this);
				bLoad = true;
			}
		}
	}

	public void unload()
	{
		// Drops the queued request and the data, so a later load() fetches again.
		synchronized (LOADING)
		{
			if (URL != null && URL.length() > 0)
			{
				LOADING.removeElement(this);
				image = null;
				animation = null;
			}
			bLoad = false;
		}
	}

	/**
	 * Polls every 10 ms and returns null after a failed load; it returns at once if the instance
	 * was never queued.
	 */
	public Image waitLoad()
	{
		while (LOADING.contains(this))
		{
			Utils.sleep(10);
		}
		return getImage();
	}

	public byte[][] waitLoadAnimation()
	{
		waitLoad();
		return getAnimation();
	}

	public boolean isAnimation()
	{
		return bAnimation;
	}

	public Image getImage()
	{
		return image;
	}

	public byte[][] getAnimation()
	{
		return animation;
	}

	public String getURL()
	{
		return URL;
	}

	public int getWidth()
	{
		// Animations, and images not yet decoded, report the size given to the constructor.
		return (isAnimation() || image == null) ? width : image.getWidth();
	}

	public int getHeight()
	{
		return (isAnimation() || image == null) ? height : image.getHeight();
	}

	public boolean isReady()
	{
		return (isAnimation() && animation != null) ||
				(!isAnimation() && image != null);
	}

	public boolean isLoadingError()
	{
		return bError;
	}

	private static final class Loader extends Thread
	{
		public void run()
		{
			// ThreadSynch is held for the whole loop, so a newly started Loader waits until the
			// previous one has exited.
			synchronized (ThreadSynch)
			{
				while (true)
				{
					try
					{
						// 
						// retrieve first scheduled update
						// 
						AsyncImage ai = null;
						synchronized (LOADING)
						{
							if (LOADING.size() <= 0)
							{
								// loader is cleared under the same lock that add2LoadQueue checks,
								// so an enqueue after this point starts a fresh thread.
								if (loader == this)
									loader = null;
								break;
							}
							// The head is only read, not removed, so waitLoad still sees it as
							// loading.
							ai = (AsyncImage)LOADING.elementAt(0);
						}
						Utils.sleep(5);
						if (ai != null)
						{
							// 
							// load the image, retrying web loads once
							// 
							if (!ai.isReady() && ai.URL != null)
							{
								if (!ai.loadImageData())
								{
									// First web failure: ++load_try gives 1, and the instance is
									// queued again at the tail; second failure: 2 > 1, so bError
									// is set.
									if (getProtocol(ai.URL) == AsyncImage.PROTOCOL_WEB && (++ai.load_try) <= 1)
									{
										add2LoadQueue(ai);
									}
									else
										ai.bError = true;
								}
							}
							synchronized (LOADING)
							{
								// removeElement drops only the first occurrence, which leaves a
								// re-queued copy at the tail.
								LOADING.removeElement(ai);
							}
						}
					}
					catch (Exception e) 
					{
					}
				}
			}
		}
	}

	// 
	// cache support
	// 

	public static final void deleteCache(String url)
	{
		synchronized (CACHE)
		{
			// Deletes the slot record and the index entry for url; an uncached URL changes
			// nothing.
			if (url != null && url.length() > 0)
			{
				loadCacheInfo();
				String[] params = (String[])CACHE.get(url);
				String slot = params != null ? params[CACHE_IND_SLOT] : null;
				if (slot != null)
				{
					com.jalrorel.sdk.Utils.deleteData(AsyncImage.RMS_NAME + slot);
					CACHE.remove(url);
					saveCacheInfo();
				}
			}
		}
	}

	public static final void deleteAllCache()
	{
		synchronized (CACHE)
		{
			loadCacheInfo();
			Enumeration urls = CACHE.keys();
			while (urls.hasMoreElements())
			{
				// Errors are ignored per entry so that one bad entry does not stop the rest from
				// being deleted.
				try
				{
					String key = (String)urls.nextElement();
					String slot = ((String[])CACHE.get(key))[CACHE_IND_SLOT];
					com.jalrorel.sdk.Utils.deleteData(AsyncImage.RMS_NAME + slot);
				}
				catch (Exception e) 
				{
				}
			}
			CACHE.clear();
			saveCacheInfo();
		}
	}

	public static final void reset()
	{
		// Clears only memory state; stored records stay and the index is read again on next use.
		synchronized (CACHE)
		{
			CACHE.clear();
			bLoaded = false;
			LOADING.removeAllElements();
		}
	}

	public void writeTo(DataOutputStreamEx out) throws IOException
	{
		// Field order must match readFrom exactly.
		out.writeBoolean(bAnimation);
		out.writeXUTF(URL);
		out.writeXUTF(URL_frm);
		out.writeInt(width);
		out.writeInt(height);
		out.writeXUTF(cache_id);
	}

	public void readFrom(DataInputStreamEx in) throws IOException
	{
		bAnimation = in.readBoolean();
		URL = in.readXUTF();
		URL_frm = in.readXUTF();
		width = in.readInt();
		height = in.readInt();
		cache_id = in.readXUTF();
	}

	public static final AsyncImage createAsyncImageFrom(DataInputStreamEx in) throws IOException
	{
		AsyncImage ai = new AsyncImage();
		ai.readFrom(in);
		return ai;
	}

	private boolean loadImageData()
	{
		try
		{
			// One entry per frame: one for an image, two for an animation.
			byte[][] data = new byte[isAnimation() ? 2 : 1][];
			String[] urls = isAnimation() ? new String[] { URL, URL_frm } : new String[] { URL };
			for (int i = 0; i < data.length; i++)
			{
				// The cache is tried first; only web data fetched with a non-null cache_id is
				// stored back.
				data[i] = loadDataFromCache(urls[i], cache_id);
				if (data[i] == null || data[i].length == 0)
				{
					data[i] = loadDataFromURL(urls[i]);
					if (data[i] != null && data[i].length > 0)
					{
						if (cache_id != null &&
								getProtocol(urls[i]) == AsyncImage.PROTOCOL_WEB)
						{
							saveDataToCache(urls[i], cache_id, data[i]);
						}
					}
				}
				// Any missing frame fails the whole load and leaves image and animation unchanged.
				if (data[i] == null || data[i].length == 0)
				{
					return false;
				}
			}

			if (isAnimation())
			{
				animation = data;
			}
			else
			{
				// Only single images are decoded; animation frames stay raw bytes.
				image = Image.createImage(data[0], 0, data[0].length);
			}

			return true;
		}
		catch (Throwable e) 
		{
		}
		return false;
	}

	private static final byte[] loadDataFromURL(String url)
	{
		byte[] rc = null;

		java.io.InputStream in = null;
		try
		{
			int p = getProtocol(url);
			switch (p)
			{
			case PROTOCOL_RESOURCE:
				in = new DataInputStreamEx(Utils.getResourceAsStream(url.substring(PREF_PROTOCOL_RESOURCE.length())));
				break;
			case PROTOCOL_RMS:
				in = Utils.loadData(url.substring(PREF_PROTOCOL_RMS.length()));
				break;
			case PROTOCOL_WEB:
				rc = Utils.httpRequest(url, "GET", null);
				break;
			}
			if (in != null)
			{
				rc = ((DataInputStreamEx)in).readStreamToEnd();
			}
		}
		catch (Exception e) 
		{
		}
		finally
		{
			Utils.closeInputStream(in);
		}
		return rc;
	}

	private static final byte[] loadDataFromCache(String url, String id)
	{
		synchronized (CACHE)
		{
			byte[] rc = null;
			// A slot record holds an int length followed by that many bytes.
			if (url == null || url.length() == 0 || id == null)
			{
				// wrong parameters
				return null;
			}
			java.io.InputStream in = null;
			loadCacheInfo();
			try
			{
				String[] params = (String[])CACHE.get(url);
				if (params != null && params[AsyncImage.CACHE_IND_SLOT] != null)
				{
					// A stored entry is used only if its id matches; on a mismatch it is deleted
					// so the data is fetched again.
					boolean bUseCache = id.equals(params[AsyncImage.CACHE_IND_ID]);
					if (bUseCache)
					{
						// get data from rms
						in = com.jalrorel.sdk.Utils.loadData(RMS_NAME + params[AsyncImage.CACHE_IND_SLOT]);
						rc = new byte[((DataInputStreamEx)in).readInt()];
						((DataInputStreamEx)in).readFully(rc);
					}
					else
					{
						deleteCache(url);
					}
				}
			}
			catch (Exception e) 
			{
				rc = null;
			}
			finally
			{
				Utils.closeInputStream(in);
			}
			return rc;
		}
	}

	private static final void saveDataToCache(String url, String id, byte[] data)
	{
		if (url != null && id != null && data != null)
		{
			synchronized (CACHE)
			{
				loadCacheInfo();
				try
				{
					ByteArrayOutputStream bOut = new ByteArrayOutputStream();
					DataOutputStreamEx dOut = new DataOutputStreamEx(bOut);
					// Writes the same length-prefixed layout that loadDataFromCache reads.
					dOut.writeInt(data.length);
					dOut.write(data);
					// getFreeSlot may clear the whole cache when all 100 slots are taken, so it
					// runs before the new entry is put.
					String slotName = getFreeSlot();
					Utils.closeOutputStream(dOut);
					com.jalrorel.sdk.Utils.saveData(RMS_NAME + slotName, bOut.toByteArray());
					String[] info = new String[AsyncImage.CACHE_PARAMS_LEN];
					info[AsyncImage.CACHE_IND_TIMESTAMP] = "" + System.currentTimeMillis();
					info[AsyncImage.CACHE_IND_SLOT] = slotName;
					info[AsyncImage.CACHE_IND_ID] = id;
					CACHE.put(url, info);
					saveCacheInfo();
				}
				catch (Exception e) 
				{
				}
			}
		}
	}

	final void setImage(Image image)
	{
		this.image = image;
	}

	private static final void loadCacheInfo()
	{
		// Index layout: an int count, then for each entry the URL key and the three strings in
		// array order.
		synchronized (CACHE)
		{
			if (bLoaded)
			{
				return;
			}
			CACHE.clear();
			java.io.InputStream in = null;
			try
			{
				in = com.jalrorel.sdk.Utils.loadData(RMS_NAME);
				// read cache content
				String key;
				String[] params;
				long timestamp;
				long tNow = System.currentTimeMillis();
				int cnt = ((DataInputStreamEx)in).readInt();
				for (int i = 0; i < cnt; i++)
				{
					key = ((DataInputStreamEx)in).readXUTF();
					params = new String[AsyncImage.CACHE_PARAMS_LEN];
					for (int j = 0; j < params.length; j++)
					{
						params[j] = ((DataInputStreamEx)in).readXUTF();
					}
					try
					{
						timestamp = Long.parseLong(params[AsyncImage.CACHE_IND_TIMESTAMP]);
					}
					catch (Exception e) 
					{
						// An unparseable timestamp becomes 0, so that entry counts as expired.
						timestamp = 0;
					}
					// expire data in cache by timeout
					if (Math.abs(tNow - timestamp) < AsyncImage.CACHE_TIMEOUT_HOURS * 3600000)
						CACHE.put(key, params);
					else
						com.jalrorel.sdk.Utils.deleteData(RMS_NAME + params[AsyncImage.CACHE_IND_SLOT]);
				}
			}
			catch (Exception e) 
			{
			}
			finally
			{
				Utils.closeInputStream(in);
			}
			// Set even after a read failure, e.g. when no index record exists yet, so an empty
			// cache is not re-read on every call.
			bLoaded = true;
		}
	}

	private static final void saveCacheInfo()
	{
		synchronized (CACHE)
		{
			try
			{
				ByteArrayOutputStream bOut = new ByteArrayOutputStream();
				DataOutputStreamEx dOut = new DataOutputStreamEx(bOut);
				// The whole index is rewritten each time, with the count first.
				dOut.writeInt(CACHE.size());
				Enumeration urls = CACHE.keys();
				String key;
				String[] params;
				while (urls.hasMoreElements())
				{
					key = (String)urls.nextElement();
					params = (String[])CACHE.get(key);
					dOut.writeXUTF(key);
					for (int i = 0; i < params.length; i++)
					{
						dOut.writeXUTF(params[i]);
					}
				}
				Utils.closeOutputStream(dOut);
				com.jalrorel.sdk.Utils.saveData(RMS_NAME, bOut.toByteArray());
			}
			catch (Exception e) 
			{
			}
		}
	}

	private static final String getFreeSlot()
	{
		// Returns the lowest unused slot from 0 to 99, e.g. with slots "0", "1" and "3" in use it
		// returns "2"; if all are taken it clears the cache and returns "0".
		synchronized (CACHE)
		{
			loadCacheInfo();
			String[] params;
			for (int i = 0; i < 100; i++)
			{
				boolean bFound = false;
				Enumeration urls = CACHE.keys();
				while (urls.hasMoreElements())
				{
					params = (String[])CACHE.get((String)urls.nextElement());
					if (("" + i).equals(params[AsyncImage.CACHE_IND_SLOT]))
					{
						bFound = true;
						break;
					}
				}
				if (!bFound)
				{
					// found free slot
					return "" + i;
				}
			}
			deleteAllCache();
			return "0";
		}
	}

	private static final int getProtocol(String url)
	{
		// null or empty gives -1, which matches no case in loadDataFromURL.
		if (url == null || url.length() == 0)
			return -1;
		else if (url.startsWith(PREF_PROTOCOL_RESOURCE))
			return PROTOCOL_RESOURCE;
		else if (url.startsWith(PREF_PROTOCOL_RMS))
			return PROTOCOL_RMS;
		else
			return PROTOCOL_WEB;
	}

	private static final void add2LoadQueue(AsyncImage ai)
	{
		synchronized (LOADING)
		{
			// Duplicate entries are allowed; the retry path relies on that.
			LOADING.addElement(ai);
			if (loader == null)
			{
				loader = new Loader();
				loader.start();
			}
		}
	}

	public String toString()
	{
		return super.toString();
	}

}
