/*
 * Fetches two kinds of server-driven ad banners, simple and fullscreen, caches them in record
 * storage, and slides them on and off screen. Static init() creates one controller per banner type
 * and starts a thread whose run() either loads the cached list or downloads and parses the server
 * XML and saves it. Each update() call drives process() for playing controllers. That step handles
 * taps, rotates to the next banner, advances a hidden, moving-in, shown, moving-out state machine,
 * and repositions the window. Static per-type arrays share state: SYNC guards controller fields,
 * SYNC_TREAD serializes loader threads, RMS_SUFFIX serializes storage access, and iiImgBounds
 * guards each frame step.
 */
package com.jalrorel.sdk;

import com.jalrorel.sdk.gui.WindowController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

public class ServerAd implements Runnable, OnResultListener {
	
	/**
	 * Objects passed to the listener's onResult when a banner window opens or closes.
	 */
	public static final Object ON_BANNER_SHOW = new Integer(0);
	public static final Object ON_BANNER_HIDE = new Integer(1);

	/**
	 * Move types pick the slide axis and the entry edge: the first two slide vertically, the four
	 * others slide horizontally along the top or bottom screen edge.
	 */
	public static final int AD_MOVE_TYPE_FROM_TOP = 0;
	public static final int AD_MOVE_TYPE_FROM_BOTTOM = 1;
	public static final int AD_MOVE_TYPE_FROM_LEFT_TOP = 2;
    public static final int AD_MOVE_TYPE_FROM_LEFT_BOTTOM = 3;
    public static final int AD_MOVE_TYPE_FROM_RIGHT_TOP = 4;
    public static final int AD_MOVE_TYPE_FROM_RIGHT_BOTTOM = 5;

    /**
     * For vertical moves the alignment fixes the final X; for horizontal moves it sets the X where
     * the slide-in stops.
     */
    public static final int AD_ALIGN_LEFT = 0;
	public static final int AD_ALIGN_RIGHT = 1;
	public static final int AD_ALIGN_CENTER = 2;
	
	/**
	 * The banner type indexes every per-type static array, so valid values run from 0 to
	 * BANNER_TYPE_QTY - 1.
	 */
	public static final int BANNER_TYPE_SIMPLE = 0;
	public static final int BANNER_TYPE_FULLSCREEN = 1;
	private static final int BANNER_TYPE_QTY = 2;

	/**
	 * Sent to the server in the request URL, picked through SERVER_API_VERSIONS by banner type.
	 */
	private static final int SERVER_API_VERSION_SIMPLE = 2;
	private static final int SERVER_API_VERSION_FULLSCREEN = 1;

	/**
	 * Milliseconds a fullscreen play may wait with no banners before process() stops it.
	 */
	private static final long FULLSCREEN_BANNER_LOAD_TIMEOUT = 5000;

	private static final byte[] DEFAULT_URL_OLD = {};
    private static final byte[] DEFAULT_URL_SIMPLE = {};
    private static final byte[] DEFAULT_URL_FULLSCREEN = {};

	/**
	 * Set after each type's first run(); later loader threads of that type read the stored cache
	 * instead of downloading again.
	 */
	private static final boolean[] DOWNLOADED = new boolean[BANNER_TYPE_QTY];
	
	/**
	 * Property names that gate each type, filled by the static block: "SSAD" for type 0 and
	 * "SSAD1" for type 1.
	 */
	private final static String[] SUPPORTED_PROP = new String[BANNER_TYPE_QTY];

	/**
	 * One controller per banner type; null until init() creates it, and null again after
	 * destroy().
	 */
	private static final ServerAd[] BANNER_CONTROLLERS = new ServerAd[BANNER_TYPE_QTY];
	
	/**
	 * SYNC[type] guards a controller's play state and banner list; SYNC_TREAD[type] keeps two
	 * loader threads of the same type from running at once.
	 */
	private static final Object[] SYNC = new Object[BANNER_TYPE_QTY];
	private static final Object[] SYNC_TREAD = new Object[BANNER_TYPE_QTY];
	
	/**
	 * Default request URL per type, in banner-type order.
	 */
	private static final String[] DEFAULT_URLS = {
		new String(DEFAULT_URL_SIMPLE),
		new String(DEFAULT_URL_FULLSCREEN)
	};
	
	private static final int[] SERVER_API_VERSIONS = {
		SERVER_API_VERSION_SIMPLE,
		SERVER_API_VERSION_FULLSCREEN
	};
	
	static {
		// Builds each type's property name and gives each type its own two lock objects.
		for (int i = 0; i < BANNER_TYPE_QTY; ++i) {
			SUPPORTED_PROP[i] = new StringBuilder("SSAD").append(i > 0 ? "" + i : "").toString();
			SYNC[i] = new Object();
			SYNC_TREAD[i] = new Object();
		}
		// Fails class loading if a per-type table is sized differently from BANNER_TYPE_QTY, so
		// indexing any table by banner type stays in range.
		if (DEFAULT_URLS.length != BANNER_TYPE_QTY || SERVER_API_VERSIONS.length != BANNER_TYPE_QTY) {
			throw new RuntimeException("SAD dev err!"); 
		}
	}
	
	/**
	 * Becomes true once any controller has been created; update() and destroy() do nothing before
	 * that. Nothing here resets it.
	 */
	private static boolean bInited = false;
	
	/**
	 * Serves both as part of every storage key and as the single lock for load(), save() and
	 * deleteAllCache().
	 */
	private final static String RMS_SUFFIX = new String(new byte[] {});
	
	
	/**
	 * init() checks the type's range before calling this; the array index itself is not checked
	 * here.
	 */
	public static final boolean isSupported(final int bannerType) {
		return Strings.getProperty(SUPPORTED_PROP[bannerType], false);
	}
	
	/**
	 * One slide: its image, its click regions in image coordinates, and the banner ID used in
	 * tracking. Serialized into the per-type cache.
	 */
	private static final class Banner {

		public AsyncImage image = null;
		public Region[] regions = null;
		public String ID = null;
		
		public Banner() {}
		
		public Banner(AsyncImage image, Region[] regions, String ID) {
			this.image = image;
			this.regions = regions;
			this.ID = ID;
		}
		
		/**
		 * Returns the first region in array order that contains the point, or null when none does
		 * or there are no regions. parse() gives every banner either one whole-image region or the
		 * explicit list.
		 */
		public Region getPointRegion(int x, int y) {
			if (regions != null) {
				for (int i = 0; i < regions.length; ++i) {
					final Region bre = regions[i];
					if (bre != null && bre.containsPoint(x, y)) {
						return bre;
					}
				}
			}
			return null;
		}

        /**
         * Stream layout: a presence flag and the image, a presence flag then count and regions,
         * then the ID. readFrom must read in exactly this order.
         */
        public void writeTo(DataOutputStreamEx out) throws IOException {
            out.writeBoolean(image != null);
            if (image != null) {
                image.writeTo(out);
            }
            out.writeBoolean(regions != null);
            if (regions != null) {
                out.writeInt(regions.length);
                for (int i = 0; i < regions.length; ++i) {
                    regions[i].writeTo(out);
                }
            }
            out.writeXUTF(ID);
        }
        /**
         * Mirror of writeTo; a part whose flag is false keeps its current value, which is null on
         * a fresh Banner.
         */
        public void readFrom(DataInputStreamEx in) throws IOException {
            if (in.readBoolean()) {
                image = AsyncImage.createAsyncImageFrom(in);
            }
            if (in.readBoolean()) {
                regions = new Region[in.readInt()];
                for (int i = 0; i < regions.length; ++i) {
                    regions[i] = new Region();
                    regions[i].readFrom(in);
                }
            }
            ID = in.readXUTF();
        }

        /**
         * Builds an empty Banner and fills it from the stream, as load() does for each cached
         * entry.
         */
        public static final Banner createBannerFrom(DataInputStreamEx in) throws IOException {
            Banner ba = new Banner();
            ba.readFrom(in);
            return ba;
        }

        /**
         * Rectangle with inclusive corners (x1, y1) and (x2, y2), plus the link to open and an
         * optional ID appended to the tracking string.
         */
        public static final class Region {

            public String url = null;
            public int x1 = -1;
            public int y1 = -1;
            public int x2 = -1;
            public int y2 = -1;
            public String ID = null;

            public Region() {}

            public Region(String url, int x1, int y1, int x2, int y2, String ID) {
                this.url = url;
                this.x1 = x1;
                this.y1 = y1;
                this.x2 = x2;
                this.y2 = y2;
                this.ID = ID;
            }

            /**
             * All four edges are inclusive: with x1 = 10 and x2 = 20, both x = 10 and x = 20 hit.
             */
            public boolean containsPoint(int x, int y) {
                return x >= x1 && x <= x2 && y >= y1 && y <= y2;
            }

            /**
             * Field order must match readFrom.
             */
            public void writeTo(DataOutputStreamEx out) throws IOException {
                out.writeXUTF(url);
                out.writeInt(x1);
                out.writeInt(y1);
                out.writeInt(x2);
                out.writeInt(y2);
                out.writeXUTF(ID);
            }
            public void readFrom(DataInputStreamEx in) throws IOException {
                url = in.readXUTF();
                x1 = in.readInt();
                y1 = in.readInt();
                x2 = in.readInt();
                y2 = in.readInt();
                ID = in.readXUTF();
            }
        }
    }
	
	/**
	 * Outlines each touch region on the banner image, first in white, then in red one pixel
	 * inside. It works only on ready, non-animated images. An immutable image is first swapped for
	 * a mutable copy, but only when HCLib.getPlatform() returns 1; otherwise nothing is drawn.
	 */
	private static final void drawTouchRegions(Banner banner) {
		try {
			if ( banner.regions != null &&
					banner.regions.length > 0 &&
					banner.image.isReady() && !banner.image.isAnimation()) {
				// MIDP hands out a Graphics only for mutable images, so an immutable one has to be
				// converted before drawing.
				if (!banner.image.getImage().isMutable()) {
					if (HCLib.getPlatform() == 1) {
						Image img = Platform.convertImageToMutable(banner.image.getImage());
						if (img != null) {
							banner.image.setImage(img);
						} else {
							return;
						}
					} else {
						return;
					}
				}
				Image img = banner.image.getImage();
				Graphics g = img.getGraphics();
				final Banner.Region[] regions = banner.regions;
				if (regions != null) {
					for (int r = 0; r < regions.length; ++r) {
						// Clamps each region to the image. Example: a 100x50 image with the
						// whole-image region (0, 0, MAX_VALUE, MAX_VALUE) gives x2 = 99, y2 = 49,
						// rw = 99, rh = 49, so the white frame traces the image border.
						final int x1 = Math.max(regions[r].x1, 0);
						final int y1 = Math.max(regions[r].y1, 0);
						final int x2 = Math.min(regions[r].x2, img.getWidth() - 1);
						final int y2 = Math.min(regions[r].y2, img.getHeight() - 1);
						final int rw = Math.max(x2 - x1, 0);
						final int rh = Math.max(y2 - y1, 0);
						g.setColor(0xffffff);
						g.drawRect(x1, y1, rw, rh);
						g.setColor(0xff0000);
						g.drawRect(x1 + 1, y1 + 1, Math.max(rw - 2, 0), Math.max(rh - 2, 0));
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	// last touch point reported by the banner window, consumed in process()
	private int[] touchPoint = null;
	
	/**
	 * Stores the tap coordinates that the banner window reports; showBanner registers this object
	 * as the window's listener. Null is ignored. Data that is not an int[] fails the cast, which
	 * is caught and printed, and leaves the previous point in place.
	 */
	public void onResult(Object data) {
		if (data != null) {
			try {
				touchPoint = (int[])data;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Background loader started once per controller by init(). It holds SYNC_TREAD for the whole
	 * load. The first run of a type downloads and saves, and later runs read the cache. DOWNLOADED
	 * is set even when the download fails, so the next loader for that type relies on the stored
	 * record. Any exception is swallowed, and banners then stays null.
	 */
	public void run() {
		synchronized (SYNC_TREAD[this.bannerType]) {
			try {
				Vector vBanners = null;
				boolean noCache = false;						
				if (DOWNLOADED[this.bannerType]) {
					vBanners = load();
				} else {
					vBanners = download();
					save(vBanners);
				}
				DOWNLOADED[this.bannerType] = true;
	            if (vBanners != null && vBanners.size() > 0) {
	                noCache = true;
	                // A fullscreen set is accepted only after its first image loads. The image is
	                // then unloaded again, and showBanner loads it once more when it is displayed.
	                if ((this.bannerType == BANNER_TYPE_FULLSCREEN)) {
	                    // the first fullscreen banner must load before the set is accepted
	                    Banner b = (Banner)vBanners.elementAt(0);
	                    if (b != null) {
	                    	b.image.load();
	                        // Polls every 40 ms with no time limit; the loop ends only when the
	                        // image reports ready or a loading error.
	                        while ( !b.image.isReady() && !b.image.isLoadingError()) {
	                        	Utils.sleep(40);
	                        }
	                    }
	                    if (b.image.isReady()) {
	                    	b.image.unload();
	                    } else {
	                    	noCache = false;
	                    }
	                }
	                // Sets the count and the list together under SYNC, so process() and
	                // getBannersQty(), which run under the same lock, never see one without the
	                // other.
	                if (noCache) {
		            	synchronized (SYNC[this.bannerType]) {
							this.iInitialBannersQty = vBanners.size();
							this.banners = vBanners;
		            	}
	                }
	            }
			} catch (Throwable e) {
			}
		}
	}
	
	/**
	 * Reads the banner count, then that many banners, in the order save() wrote them. Any
	 * exception returns null and discards a partly read list.
	 */
	private final Vector load() {
		Vector vBanners = null;
		synchronized (RMS_SUFFIX) {
			try {
	            // Each banner type has its own record, named by getRMSName.
	            final DataInputStreamEx dis = Utils.loadData(getRMSName(bannerType));
	            final int qty = dis.readInt();
	            vBanners = new Vector(qty);
	            for (int i = 0; i < qty; ++i) {
	            	vBanners.addElement(Banner.createBannerFrom(dis));
	            }
	            Utils.closeInputStream(dis);
	        } catch (Exception ex) {
	            return null;
	        }
	        return vBanners;
		}
    }
	
	/**
	 * Writes the count and then every banner into a byte buffer and stores it under the type's
	 * key. A null list returns early, so a failed download leaves any earlier cache untouched.
	 * Write errors are swallowed.
	 */
	private final void save(final Vector vBanners) {
		if (vBanners == null) {
	    	return;
	    }
		synchronized (RMS_SUFFIX) {
		    try {    
		    	final String rmsKey = getRMSName(bannerType);
	            final ByteArrayOutputStream bos = new ByteArrayOutputStream();
	            final DataOutputStreamEx dos = new DataOutputStreamEx(bos);
	            dos.writeInt(vBanners.size());
	            for (int i = 0; i < vBanners.size(); ++i) {
		        	((Banner)vBanners.elementAt(i)).writeTo(dos);
		        }
		        Utils.closeOutputStream(dos);
		        Utils.saveData(rmsKey, bos.toByteArray());
		    } catch (Exception e) {
		    }
		}
	}
	
	/**
	 * Removes the stored record of every banner type. It takes the same lock as load() and save(),
	 * so a deletion never interleaves with a write.
	 */
	final static void deleteAllCache() {
		synchronized (RMS_SUFFIX) {
			for (int i = 0; i < BANNER_TYPE_QTY; ++i) {
				Utils.deleteData(getRMSName(i));
			}
		}
	}
	
	/**
	 * The banner type number is appended last, so the two types never share a record.
	 */
	private static final String getRMSName(final int iBannerType) {
		return HCLib.getRSName() + RMS_SUFFIX + iBannerType;
	}
	
	
	/**
	 * Builds the request URL and fetches the banner XML. The URL comes from property "SADURL" for
	 * type 0 or "SADURL1" for type 1, with DEFAULT_URLS as the fallback. It waits, polling every
	 * 100 ms, until a localization is active, because the language code is read at that index. Any
	 * exception leaves data null. A null or empty parse result returns null, so run() neither
	 * saves nor installs anything.
	 */
	private final Vector download() {
		Vector vBanners = null;
		byte[] data = null;
		try {
	        final String url = Strings.getProperty(new StringBuilder("SADURL")
	        					.append(bannerType > 0 ? "" + bannerType : "").toString(),
	        					DEFAULT_URLS[bannerType]);
	        while (Strings.getActiveLocalizationIndex() < 0) {
	        	Utils.sleep(100);
	        }
	        final YourCraftProfile accProfile = ProfileManager.getActiveProfile();
	        // -1 stands for "no account" when no profile is active.
	        final int iUID = accProfile == null ? -1 : accProfile.getAccountID();
	        
	        final String portID = Utils.urlEncode("" + Utils.getDeviceID());
	        
	        // Pattern and value arrays pair up by position: "[uid]" gets the account ID, "[prov]"
	        // the provider ID, "[port]" the port ID, "[device_id]" the URL-encoded device ID, and
	        // "[width]" and "[height]" the screen size in pixels.
	        final String realURL = 
	        	Utils.stringReplace(url,
	        			new String[] {"[uid]",      "",    "",         "",     "",      "[prov]",     "[port]",  "[device_id]", "[width]",    "[height]"},
	        			new String[] {"" + iUID,    "" + HCLib.getAppVersion(),   "" + Strings.getLocalizationsShort()[Strings.getActiveLocalizationIndex()],    "" + HCLib.getAppID(),  "" + SERVER_API_VERSIONS[this.bannerType],    "" + HCLib.getProviderID(),   "" + HCLib.getPortID(), "" + portID, "" + HCLib.iScreenWidth, "" + HCLib.iScreenHeight}
	        		);
			
			data = Utils.httpRequest(realURL, "GET", null);    
	    } catch (Exception ex) {
	    }
	    if (data != null) {	
	    	vBanners = parse(data);
	    	if (vBanners == null || vBanners.size() <= 0) {
	    		vBanners = null;
		    }
	    }
	    return vBanners;	   
	}
	
	/**
	 * Tag and attribute names read by parse(); width and height are shared by slideshow and region
	 * tags.
	 */
	private static final String TAG_SLIDESHOW = "slideshow";
	private static final String ATTR_WIDTH = "width";
	private static final String ATTR_HEIGHT = "height";
	
	private static final String TAG_SLIDE = "slide";
	private static final String ATTR_GAMEID = "game_id";
	private static final String ATTR_SRC = "src";
	private static final String ATTR_SRC_DAT = "";
	
	private static final String TAG_REGION = "region";
	private static final String ATTR_LINK = "link";
	private static final String ATTR_X = "";
	private static final String ATTR_Y = "";
	
	private static final String ATTR_TIMESTAMP = "timestamp";
	private static final String ATTR_BANNERID = "banner_id";
	private static final String ATTR_ID = "";
	
	/**
	 * Pull-parses the server XML into Banner objects. A slideshow tag sets the declared slide size
	 * used for every image. A slide with src starts a banner, region tags with a non-empty link
	 * collect click areas, and the slide's end tag closes the banner. A parse error ends the loop
	 * and returns the banners completed so far.
	 */
	private final Vector parse(final byte[] data) {
		final Vector vRet = new Vector();
        try{
        	final KXmlParser parser = new KXmlParser();
            parser.setInput(new InputStreamReader(new ByteArrayInputStream(data)));
            String tag = null;
            String attrVal = null;
            Banner banner = null;
            Vector vBannerRegion = new Vector();
            Banner.Region bannerRegion = null;
            while(parser.next() != XmlPullParser.END_DOCUMENT){
                switch(parser.getEventType()){
                    case XmlPullParser.START_TAG:
                        tag = parser.getName();
                        
                        if (TAG_SLIDESHOW.equals(tag)){
                        	// Written under SYNC because getImagesSize() reads the size under that
                        	// lock. A missing or non-numeric attribute leaves the value at -1.
                        	synchronized (SYNC[bannerType]) {
	                        	try {
	                        		this.declaredSlideSize[0] = Integer.parseInt(parser.getAttributeValue(null, ATTR_WIDTH));
	                            	this.declaredSlideSize[1] = Integer.parseInt(parser.getAttributeValue(null, ATTR_HEIGHT));
	                            } catch (Exception e) {}
                        	}
                        } else if (TAG_SLIDE.equals(tag)){
                        	final AsyncImage image;
                        	if ((attrVal = parser.getAttributeValue(null, ATTR_SRC)) != null) {
                        		final String url = attrVal;
                        		final String src_dat_url = parser.getAttributeValue(null, ATTR_SRC_DAT);
                        		// Concatenation turns a missing attribute into "null". For
                        		// example, timestamp "t", game_id "g" and banner_id "b" give
                        		// "t-g-b".
                        		final String ID =
                        			parser.getAttributeValue(null, ATTR_TIMESTAMP) + "-" + 
                        			parser.getAttributeValue(null, ATTR_GAMEID) + "-" + 
                        			parser.getAttributeValue(null, ATTR_BANNERID);
                        		if (src_dat_url != null && src_dat_url.length() > 0) {
	                        		image = new AsyncImage(url, src_dat_url, this.declaredSlideSize[0], this.declaredSlideSize[1], ID);
                        		} else {
                        			image = new AsyncImage(url, this.declaredSlideSize[0], this.declaredSlideSize[1], ID);
                        		}
                        		// whole-banner click region, replaced by explicit regions if any
                        		bannerRegion = new Banner.Region(parser.getAttributeValue(null, ATTR_LINK), 0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE, null);
                        		// The Banner's own ID is banner_id alone, while the image receives
                        		// the composite ID built above.
                        		banner = new Banner(image, new Banner.Region[] {bannerRegion}, parser.getAttributeValue(null, ATTR_BANNERID));
                        	}
                        } else if (TAG_REGION.equals(tag)){
                        	if ((attrVal = parser.getAttributeValue(null, ATTR_LINK)) != null && attrVal.length() > 0) {	
                        		int x1 = Utils.str2int(parser.getAttributeValue(null, ATTR_X), -1);
                        		int y1 = Utils.str2int(parser.getAttributeValue(null, ATTR_Y), -1);
                        		// A negative or missing size is clamped to 0, so the region never
                        		// has x2 < x1. Example: x1 = 10 and width = 30 give x2 = 40.
                        		final int width = Math.max(Utils.str2int(parser.getAttributeValue(null, ATTR_WIDTH), 0), 0);
                        		final int height = Math.max(Utils.str2int(parser.getAttributeValue(null, ATTR_HEIGHT), 0), 0);
                        		vBannerRegion.addElement(new Banner.Region(attrVal,
                        				        x1,
                        				        y1,
                        				        x1 + width,
                        				        y1 + height,
                        				        parser.getAttributeValue(null, ATTR_ID)));
                        			
                        	}
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        tag = parser.getName();
						// Explicit regions replace the whole-image default. The region vector is
						// then cleared and banner reset, so the next slide starts fresh.
						if (TAG_SLIDE.equals(tag)){
                           if (banner != null) {
                            	if (vBannerRegion.size() > 0) {
                            		final Banner.Region[] regions = new Banner.Region[vBannerRegion.size()];
                            		for (int i = 0; i < regions.length; ++i) {
                            			regions[i] = (Banner.Region)vBannerRegion.elementAt(i);
                            		}
                            		banner.regions = regions;
                            	}
                        	    vRet.addElement(banner);
                        	    vBannerRegion.removeAllElements();
                        	    banner = null;
                            }
                        }
                    break;
                }
            }
        } catch (Exception e){}
        return vRet;
    }
	
	/**
	 * All configuration goes through setParams, which is shared with re-initialization.
	 */
	private ServerAd(final int bannerType, final int moveType, final int align, final long showTime, final long hideTime, final int moveSpeed, final int moveAcceleration, final boolean horizontalMoveBack, final boolean singleBannerKeep, final int fsHideY, final int fsMargin, final OnResultListener eventListener) {
		this.setParams(bannerType, moveType, align, showTime, hideTime, moveSpeed, moveAcceleration, horizontalMoveBack, singleBannerKeep, fsHideY, fsMargin, eventListener);
	}

	/**
	 * Set common parameters for banner controlling 
	 * 
	 * @param bannerType - type of feature to USE (BANNER_TYPE_SIMPLE or BANNER_TYPE_FULLSCREEN)
	 * @param moveType - Animation type (AD_MOVE_TYPE_FROM_Xxx as example)
	 * @param align - Banner align on horizontal plain (AD_ALIGN_xxx as example)
	 * @param fsHideY - unused
	 * @param fsMargin - unused
	 */
	public final static void init(final int bannerType, final int moveType, final int align, final int fsHideY, final int fsMargin) {
		// Uses the defaults: 5 s shown, 1 s hidden, speed 1, acceleration 5, no move back, and a
		// lone banner kept.
		init(bannerType, moveType, align, 5, 1, 1, 5, false, true, fsHideY, fsMargin);
	}
	
	/**
	 * Set common parameters for banner controlling. same as init(bannerType, moveType, align, fsHideY, fsMargin) 
	 * but lets you to customize banner's timings and animation params.
	 * 
	 * @param bannerType - type of feature to USE (BANNER_TYPE_SIMPLE or BANNER_TYPE_FULLSCREEN)
	 * @param moveType - Animation type (AD_MOVE_TYPE_FROM_Xxx as example)
	 * @param align - Banner align on horizontal plain (AD_ALIGN_xxx as example)
	 * @param showTime - banner stay (in seconds)
	 * @param hideTime - Timeout between banners (in seconds)
	 * @param moveSpeed - initial movement speed (pixels per frame)
	 * @param moveAcceleration - acceleration value
	 * @param horizontalMoveBack - for horizontal animation types, hide by moving back the way the banner came
	 * @param singleBannerKeep - keep banner forever if only one banner to display
	 * @param fsHideY - unused
	 * @param fsMargin - unused
	 */
	public final static void init(final int bannerType, final int moveType, final int align, final long showTime, final long hideTime, final int moveSpeed, final int moveAcceleration, final boolean horizontalMoveBack, final boolean singleBannerKeep, final int fsHideY, final int fsMargin) {
		// Same as the full form with no event listener.
		init(bannerType, moveType, align, showTime, hideTime, moveSpeed, moveAcceleration, horizontalMoveBack, singleBannerKeep, fsHideY, fsMargin, null);
	}
	
	
	/**
	 * Set common parameters for banner controlling
	 * 
	 * @param bannerType - type of feature to USE (BANNER_TYPE_SIMPLE or BANNER_TYPE_FULLSCREEN)
	 * @param moveType - Animation type (AD_MOVE_TYPE_FROM_Xxx as example)
	 * @param align - Banner align on horizontal plain (AD_ALIGN_xxx as example)
	 * @param showTime - banner stay (in seconds)
	 * @param hideTime - Timeout between banners (in seconds)
	 * @param moveSpeed - initial movement speed (pixels per frame)
	 * @param moveAcceleration - acceleration value
	 * @param horizontalMoveBack - for horizontal animation types, hide by moving back the way the banner came
	 * @param singleBannerKeep - keep banner forever if only one banner to display
	 * @param fsHideY - unused
	 * @param fsMargin - unused
	 * @param eventListener - custom listener that receives ON_BANNER_SHOW and ON_BANNER_HIDE
	 */
	public final static void init(final int bannerType, final int moveType, final int align, final long showTime, final long hideTime, final int moveSpeed, final int moveAcceleration, final boolean horizontalMoveBack, final boolean singleBannerKeep, final int fsHideY, final int fsMargin, final OnResultListener eventListener) {
		// Out-of-range types are ignored without error.
		if (bannerType < 0 || bannerType >= BANNER_TYPE_QTY) {
			return; 
		}
		synchronized (SYNC[bannerType]) {
			// A controller is created or updated only when three gates pass: a boolean property,
			// HCLib.isActive() and isSupported(bannerType). Otherwise nothing changes.
			if (Strings.getProperty("", false) && HCLib.isActive() && isSupported(bannerType)) {
				if (isInited(bannerType)) {
					// An existing controller only gets new settings, and no second loader starts.
					// The iiImgBounds lock keeps process(), which holds it during each frame step,
					// from seeing half-updated values.
					synchronized (BANNER_CONTROLLERS[bannerType].iiImgBounds) {
						BANNER_CONTROLLERS[bannerType].setParams(bannerType, moveType, align, showTime, hideTime, moveSpeed, moveAcceleration, horizontalMoveBack, singleBannerKeep, fsHideY, fsMargin, eventListener);
					}
				} else {
					// On first init the controller is stored before its loader thread starts.
					// Banners appear only when run() finishes, so play() may come before any
					// banner exists.
					BANNER_CONTROLLERS[bannerType] = new ServerAd(bannerType, moveType, align, showTime, hideTime, moveSpeed, moveAcceleration, horizontalMoveBack, singleBannerKeep, fsHideY, fsMargin, eventListener);
					bInited = true;
					new Thread(BANNER_CONTROLLERS[bannerType]).start();
				}
			} else {
				return;
			}
		}
		Utils.sleep(5);
	}
	
	/**
	 * Get QTY of downloaded banners. 
	 * 
	 * @param bannerType - type of banner
	 * @return downloaded banners QTY
	 */
	public final static int getBannersQty(final int bannerType) {
		// Returns the count taken when run() installed the banners. It does not drop when rotate()
		// removes banners whose image failed to load.
		synchronized (SYNC[bannerType]) {
			return isInited(bannerType) ? BANNER_CONTROLLERS[bannerType].iInitialBannersQty : 0;
		}
	}
	
	/**
	 * Get image dimension for given type of banners container. 
	 * 
	 * @param bannerType - type banner
	 * @return int array with w & h
	 */
	public final static int[] getImagesSize(final int bannerType) {
		// Returns {-1, -1} when no controller exists or the slideshow lacked a valid size. It
		// always returns a new array, so callers cannot change the stored size.
		synchronized (SYNC[bannerType]) {
			final ServerAd bc = BANNER_CONTROLLERS[bannerType];
			return bc == null ? new int[] {-1, -1} : new int[] {bc.declaredSlideSize[0], bc.declaredSlideSize[1]}; 
		}
	}
	
	/**
	 * Settings are read every frame by the state steps and by prepareMove, so new values take
	 * effect on the next move or show. The listener is replaced outright, and null turns off show
	 * and hide events.
	 */
	private final void setParams(final int bannerType, final int moveType, final int align, final long showTime, final long hideTime, final int moveSpeed, final int moveAcceleration, final boolean horizontalMoveBack, final boolean singleBannerKeep, final int fsHideY, final int fsMargin, final OnResultListener eventListener) {
		this.bannerType = bannerType;
		AD_MOVE_TYPE = moveType;
		AD_ALIGN = align;
		AD_SHOW_TIME = showTime;
		AD_HIDE_TIME = hideTime;
		AD_MOVE_SPEED = moveSpeed;
		AD_MOVE_ACCELERATION = moveAcceleration;
		AD_HORIZONTAL_MOVE_BACK = horizontalMoveBack;
		AD_SINGLE_BANNER_KEEP = singleBannerKeep;
		this.eventListener = eventListener;
	}
	
	
	/**
	 * Indices into iiImgBounds.
	 */
	private static final int X = 0; 
	private static final int Y = 1;
	private static final int W = 2;
	private static final int H = 3;	
	
	/**
	 * State cycle: HIDDEN, then MOVE_2_SHOW once the hide time has passed and the image is ready,
	 * then SHOWN, then MOVE_2_HIDE after the show time or a stop, then HIDDEN again.
	 */
	private static final int IMG_STATE_HIDDEN = 0;
	private static final int IMG_STATE_SHOWN = 1;
	private static final int IMG_STATE_MOVE_2_SHOW = 2;
	private static final int IMG_STATE_MOVE_2_HIDE = 3;
	
	/**
	 * Maps a banner ID to its show count as a decimal string. showBanner increments it, and
	 * processStatistic sends and clears it.
	 */
	private final Hashtable STATISTIC = new Hashtable();
	
	// configurations
	private int AD_MOVE_TYPE = AD_MOVE_TYPE_FROM_LEFT_TOP;
	private int AD_ALIGN = AD_ALIGN_CENTER;
	private long AD_SHOW_TIME = 5;
	private long AD_HIDE_TIME = 1;
	private int AD_MOVE_SPEED = 1;
	private int AD_MOVE_ACCELERATION = 5;
	private boolean AD_HORIZONTAL_MOVE_BACK = false;
	private boolean AD_SINGLE_BANNER_KEEP = true;
	
	private int bannerType = -1;
	private OnResultListener eventListener = null;
	
	
	private int imgState = IMG_STATE_HIDDEN;
	/**
	 * Current X, Y, W and H of the banner in screen pixels. The array doubles as the lock for each
	 * frame step in process() and for setParams during re-init.
	 */
	private final int[] iiImgBounds = {0,0,0,0};
	/**
	 * Offset added to the bounds wherever the window is positioned.
	 */
	private int iImgDrawDX = 0;
	private int iImgDrawDY = 0;
	/**
	 * Millisecond time of the last state change, which both timers measure from. A value of 0
	 * makes the hide wait count as already passed.
	 */
	private long lImgTime = 0;
	/**
	 * iDeltaCurrentMove is the last per-frame step; iDeltaCurrentMoveA is the growing acceleration
	 * term, counted in tenths of a pixel per frame.
	 */
	private long iDeltaCurrentMove = 0;
	private long iDeltaCurrentMoveA = 0;
	
	/**
	 * iImgMoveTarget is where the current slide stops on the move axis; iImgMoveTargetBack is
	 * where the hide slide ends, as set by prepareMove.
	 */
	private int iImgMoveTarget = 0; 
	private int iImgMoveTargetBack = 0;

	/**
	 * X or Y: the index in iiImgBounds that the slide changes.
	 */
	private int iImgMoveAxis = 0;

	/**
	 * True when the slide increases the coordinate on the move axis.
	 */
	private boolean bImgMoveForward = false;
	
	/**
	 * A pending stop: the shown banner slides out and play ends instead of moving to the next
	 * banner.
	 */
	private boolean bForceStop = false;
	private boolean bPlay = false;
	/**
	 * Start time of the current play, used for the fullscreen load timeout.
	 */
	private long lPlayStartTime = 0;
	
	/**
	 * Banner count installed by run(), reported by getBannersQty.
	 */
	private int iInitialBannersQty = 0;
	
	/**
	 * Count of pending advances to the next banner; rotate() consumes them all at once.
	 */
	private int iPrepareNext = 0;
	
	/**
	 * Width and height from the slideshow tag, or -1 when absent.
	 */
	private final int[] declaredSlideSize = {-1, -1};
	
	/**
	 * One frame for a playing controller, called from update() under SYNC[bannerType]. With
	 * banners present it handles a pending tap, rotates, steps the state machine and moves the
	 * window, all under the iiImgBounds lock. Without banners it only enforces the fullscreen load
	 * timeout.
	 */
	private void process() {
		
		if (bPlay) {
			
			if (banners != null && banners.size() > 0) {
				
				synchronized (iiImgBounds) {
					// The tap is cleared before it is handled, so one tap acts only once.
					if (touchPoint != null) {
						final int[] touch = touchPoint;
						touchPoint = null;
						final Banner cur = curBanner;
						if (bPlay && !bForceStop && cur != null) {
							if (touch != null && touch.length == 2) {
								final Banner.Region reg = cur.getPointRegion(touch[0], touch[1]);
								if (reg != null && reg.url != null) {
									String url = reg.url;
									// A link with the SDK protocol is a command: "close" requests
									// a non-immediate stop, which slides the banner out. Any other
									// link is tracked and opened in the browser, and a fullscreen
									// banner then closes at once.
									if (url.startsWith(HCLib.HCSDK_URL_PROTOCOL)) {
										try {
											if ("close".equals(url.substring(HCLib.HCSDK_URL_PROTOCOL.length()))) {
												stop(false);
											}
							            } catch (Exception e) {
							            	e.printStackTrace();
							            }
									} else {
									    // Tracking string: banner ID, plus the region ID when
									    // present. For example, "42" and "7" give "42,7".
									    String analUrl = "" + cur.ID;
							            try {
							            	if (reg.ID != null) {
							            		analUrl = analUrl + "," + reg.ID;
							            	}
							            } catch (Exception e) {
							            	e.printStackTrace();
							            }
									    Utils.track(new String(new byte[] {}), analUrl);
									    Utils.openBrowser(url);
							
									    if (bannerType == ServerAd.BANNER_TYPE_FULLSCREEN) {
										    stop(true);
									    }
									}
								}
							}
						}
					}
					// Rotation comes before the state step so that a newly chosen banner starts
					// its hidden wait in the same frame.
					rotate();
						
					try {
						synchronized (SYNC[bannerType]) {
							if (bPlay) {
								switch (imgState) {
									case IMG_STATE_HIDDEN: {
										processStateHidden();
									} break;
									case IMG_STATE_SHOWN: {
										processStateShown();
									} break;
									case IMG_STATE_MOVE_2_SHOW: {
										processStateMove(true);
									} break;
									case IMG_STATE_MOVE_2_HIDE: {
										processStateMove(false);
									} break;
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// Runs after the state step, so the window shows this frame's bounds.
					move();
				}
				
				return;
			}
		}
		// A fullscreen play that has no banners yet stops once more than 5000 ms have passed since
		// play().
		if (bPlay && bannerType == BANNER_TYPE_FULLSCREEN) {
			synchronized (SYNC[bannerType]) {
				if (bPlay && Math.abs(System.currentTimeMillis() - lPlayStartTime) > FULLSCREEN_BANNER_LOAD_TIMEOUT) {
					stop(true);
				}
			}
		}
	}
	
	/**
	 * Restarts the hidden timer and queues one advance. It is called when a hide slide finishes
	 * normally.
	 */
	private final void next() {
		synchronized (SYNC[bannerType]) {
			lImgTime = System.currentTimeMillis();
			++iPrepareNext;
		}
	}
	
	/**
	 * First drops the current banner if its image failed to load: play stops when none remain,
	 * otherwise an advance is queued. Then each pending advance moves the index one step around
	 * the list. Example: index 2, size 3 and two pending advances end at index 1. The new banner
	 * is shown only while playing with no stop pending.
	 */
	private final void rotate() {
		try {
			if (curBanner != null && curBanner.image.isLoadingError()) {
				banners.removeElement(curBanner);
				if (banners.size() == 0) {
					stop(true);
					return;
				} else {
					++iPrepareNext;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		if (iPrepareNext > 0) {
			hideCurrentBanner();
			do {
				// The starting index of -1 makes the first advance land on 0.
				curBannerIndex = (curBannerIndex + 1) % banners.size();
			} while (--iPrepareNext > 0);
			if (bPlay && !bForceStop) {
				showBanner((Banner)banners.elementAt(curBannerIndex));
			}
		}
	}
	private int curBannerIndex = -1;
	/**
	 * Closes the window and sends the hide event only if a window was open, then unloads the
	 * current image. Repeated calls do nothing once both are null.
	 */
	private void hideCurrentBanner() {
		synchronized (SYNC[bannerType]) {
			if (curWindow != null) {
				curWindow.close();
				curWindow = null;
				if (this.eventListener != null) {
					eventListener.onResult(ON_BANNER_HIDE);
				}
			}
			if (curBanner != null) {
				if (curBanner.image != null) {
					curBanner.image.unload();
				}
				curBanner = null;
			}
		}
	}
	
	private int iShownTimes = 0;
	
	private void showBanner(final Banner banner) {
		// Counts every show; play() compares this count with the fullscreen show limit.
		++iShownTimes;
		curBanner = banner;
		curBanner.image.load();
		// start far off screen; prepareMove() places it once the image is ready
		int[] bnd = iiImgBounds;
		bnd[Y] =  -11000;
		bnd[X] =  -11000;
		// The controller passes itself as the window's listener, so taps arrive through onResult.
		// The show event is sent only when a window was actually created.
		if ((curWindow = HCLib.getGUI().showAnimation(curBanner.image, 
				iiImgBounds[X] + iImgDrawDX, 
				iiImgBounds[Y] + iImgDrawDY, 
				Graphics.TOP|Graphics.LEFT,
				bannerType == BANNER_TYPE_FULLSCREEN,
				this,
				null)) != null) {
			if (this.eventListener != null) {
				this.eventListener.onResult(ON_BANNER_SHOW);
			}
		}
		// Increments the banner's show count; a missing entry counts as 0, so the first show
		// stores "1".
		STATISTIC.put("" + curBanner.ID, "" + (Utils.str2int((String)STATISTIC.get("" + curBanner.ID), 0) + 1));
	}
	
	/**
	 * Repositions and refreshes the window only when its position differs from the bounds plus
	 * offset, so a banner at rest triggers no refresh.
	 */
	private final void move() {
		if (curWindow != null && 
			(curWindow.getX() != iiImgBounds[X] + iImgDrawDX || 
			 curWindow.getY() != iiImgBounds[Y] + iImgDrawDY)) {
			
			curWindow.setPosition(iiImgBounds[X] + iImgDrawDX, 
							iiImgBounds[Y] + iImgDrawDY,
							Graphics.TOP|Graphics.LEFT);
			curWindow.refresh();
		}
	}
	
	
	/**
	 * A fullscreen banner plays only while its show count is below property "SSAD1_SHTIMES", which
	 * defaults to 1. Any pending stop is cleared. Starting from idle also records the start time,
	 * queues the first advance and zeroes lImgTime, so the first banner skips the hide wait.
	 */
	private final void play() {
		synchronized (SYNC[bannerType]) {
			if (bannerType != BANNER_TYPE_FULLSCREEN || iShownTimes < Strings.getProperty("SSAD1_SHTIMES", 1)) { 
				bForceStop = false;
				if (!bPlay) {
					lPlayStartTime = System.currentTimeMillis();
					bPlay = true;
					++iPrepareNext;
					lImgTime = 0;
				}
			}
		}
	}
	
	/**
	 * With bNow, everything is hidden at once, the state is reset and any pending tap is dropped.
	 * Otherwise only the stop flag is set: the shown banner slides out, and play ends when that
	 * slide finishes in processStateMove.
	 */
	private final void stop(final boolean bNow) {
		synchronized (SYNC[bannerType]) {
			if (bNow) {
				bPlay = false;
				imgState = IMG_STATE_HIDDEN;
				hideCurrentBanner();
				touchPoint = null;
				
				lImgTime = 0;
			} else {
				bForceStop = true;
			}
		}
	}
	

	// banners
	private Vector banners = null;
	/**
	 * Banner currently shown, or null between banners.
	 */
	private Banner curBanner = null;
	/**
	 * Window showing the current banner; null while none is open.
	 */
	private WindowController curWindow = null;
	
	/**
	 * Sends the collected statistics first, then closes the window and unloads every image. A
	 * failure on one image is ignored so the rest still unload.
	 */
	private void destroyInstance() {
		synchronized (SYNC[bannerType]) {
			processStatistic();
			hideCurrentBanner();
			if (banners != null) {
				for (int i = 0; i < banners.size(); i++) {
					try {
					((Banner)banners.elementAt(i)).image.unload();
					} catch (Exception e) {}
				}
				banners = null;
			}
		}
	}
	
	/**
	 * Starts the show slide once AD_HIDE_TIME seconds have passed since lImgTime and the image is
	 * ready; a not-ready image is checked again next frame. Example: AD_HIDE_TIME = 1 means at
	 * least 1000 ms. Acceleration restarts at 0 for each slide.
	 */
	private final void processStateHidden() {
		if (Math.abs(System.currentTimeMillis() - lImgTime) >= AD_HIDE_TIME * 1000) {
			if (curBanner != null ) {
				if (curBanner.image.isReady()) {
					prepareMove(curBanner.image);
					iDeltaCurrentMoveA = 0;
					imgState = IMG_STATE_MOVE_2_SHOW;
				}
			}
		}
	}
	
	/**
	 * The hide begins when the show time has passed and either several banners exist or
	 * single-banner keep is off. A stop starts it at once. With the defaults, two banners swap
	 * every 5000 ms, while a lone banner stays until stopped.
	 */
	private final void processStateShown() {
		if ((Math.abs(System.currentTimeMillis() - lImgTime) >= AD_SHOW_TIME * 1000 && (banners.size() > 1 || !AD_SINGLE_BANNER_KEEP)) || bForceStop) {
			
			// The hide slide ends at the off-screen start position recorded by prepareMove, or on
			// the far side for horizontal types without move back.
			iImgMoveTarget = iImgMoveTargetBack;
			// A simple banner stopped mid-show keeps the speed it has reached; every other case
			// restarts acceleration from 0.
			if (!bForceStop || bannerType == BANNER_TYPE_FULLSCREEN) {
				iDeltaCurrentMoveA = 0;
			}
			
			switch (AD_MOVE_TYPE) {
				case AD_MOVE_TYPE_FROM_TOP: {
					bImgMoveForward = false;
				} break;
				case AD_MOVE_TYPE_FROM_BOTTOM: {
					bImgMoveForward = true;
				} break;
				case AD_MOVE_TYPE_FROM_LEFT_TOP:
				case AD_MOVE_TYPE_FROM_LEFT_BOTTOM: {
					bImgMoveForward = AD_HORIZONTAL_MOVE_BACK ? false : true;
				} break;
				case AD_MOVE_TYPE_FROM_RIGHT_TOP:
				case AD_MOVE_TYPE_FROM_RIGHT_BOTTOM: {
					bImgMoveForward = AD_HORIZONTAL_MOVE_BACK ? true : false;
				} break;
				default: {
					bImgMoveForward = false;
				} break;
			}
			
			imgState = IMG_STATE_MOVE_2_HIDE;
		}
		
	}
	
	
	/**
	 * One frame of a slide. The step is AD_MOVE_SPEED + A / 10, and A grows by
	 * AD_MOVE_ACCELERATION each frame. With speed 1 and acceleration 5, the steps run 1, 1, 2, 2,
	 * 3. A finished show slide enters SHOWN, or goes straight into hiding if a stop is pending. A
	 * finished hide slide ends play for fullscreen banners and stopped banners; otherwise it
	 * queues the next banner.
	 */
	private final void processStateMove(final boolean bForward) {
		
		final long deltaMove = iDeltaCurrentMove = AD_MOVE_SPEED + iDeltaCurrentMoveA / 10;
		
		iDeltaCurrentMoveA += AD_MOVE_ACCELERATION;
		
		// a forced stop hides simple banners twice as fast
		if (bForceStop && bannerType != BANNER_TYPE_FULLSCREEN) {
			// The doubled increment makes the acceleration term grow twice as fast.
			iDeltaCurrentMoveA += AD_MOVE_ACCELERATION;
		}
		
		iiImgBounds[iImgMoveAxis] += bImgMoveForward ? deltaMove : -deltaMove;
		
		// Passing the target also counts as arrival, since the step can jump over it.
		if (	bImgMoveForward && iiImgBounds[iImgMoveAxis] >= iImgMoveTarget  || 
				!bImgMoveForward && iiImgBounds[iImgMoveAxis] <= iImgMoveTarget
			) {
			
			lImgTime = System.currentTimeMillis();
			
			if (!bForward || !bForceStop) { // snap to target, except when a forced stop interrupts the show move
				iiImgBounds[iImgMoveAxis] = iImgMoveTarget;
			}
			if (bForward) {
				imgState = IMG_STATE_SHOWN;
				if (bForceStop) {
					processStateShown();
				}
			} else {
				if (bannerType == BANNER_TYPE_FULLSCREEN) {
					bForceStop = true;
				}
				imgState = IMG_STATE_HIDDEN;
				if (bForceStop) {
					bPlay = false;
					hideCurrentBanner();
				} else {
					next();
				}
			}
		}
	}
	
	
	/**
	 * Computes size, start position, slide target, hide target, axis and direction from the move
	 * type and alignment. Starts are one pixel beyond a screen edge. Example: FROM_TOP with a
	 * 200x50 image, screen width 240 and center alignment gives X = (240 - 200) >> 1 = 20, Y =
	 * -51, target 0 and hide target -51.
	 */
	private final void prepareMove(final AsyncImage img) {
		iiImgBounds[W] = img.getWidth();
		iiImgBounds[H] = img.getHeight();
		
		switch (AD_MOVE_TYPE) {
			case AD_MOVE_TYPE_FROM_TOP:
			case AD_MOVE_TYPE_FROM_BOTTOM: {
				
				iImgMoveAxis = Y;
				
				switch (AD_ALIGN) {
					case AD_ALIGN_LEFT: {
						iiImgBounds[X] = 0;
					} break;
					case AD_ALIGN_RIGHT: {
						iiImgBounds[X] = HCLib.iScreenWidth - iiImgBounds[W];
					} break;
					case AD_ALIGN_CENTER: {
						iiImgBounds[X] = (HCLib.iScreenWidth - iiImgBounds[W]) >> 1;
					} break;
				}
				
				if (AD_MOVE_TYPE == AD_MOVE_TYPE_FROM_TOP) {
					// One pixel above the screen; iImgMoveTargetBack below copies this so the hide
					// slide returns here.
					iiImgBounds[Y] = -(iiImgBounds[H] + 1);
					iImgMoveTarget = 0;
					bImgMoveForward = true;
				} else {
					iiImgBounds[Y] = HCLib.iScreenHeight + 1;
					iImgMoveTarget = HCLib.iScreenHeight - iiImgBounds[H];
					bImgMoveForward = false;
				}
				
				iImgMoveTargetBack = iiImgBounds[Y];
				
			} break;
			
			default: {
				
				iImgMoveAxis = X;
				
				switch (AD_MOVE_TYPE) {
					case AD_MOVE_TYPE_FROM_LEFT_TOP: {
						// Example: width 200 on a 240-pixel screen starts at X = -201. The hide
						// target is -201 with move back, otherwise 241, past the right edge.
						iiImgBounds[X] = -(iiImgBounds[W] + 1);
						iiImgBounds[Y] = 0;
						iImgMoveTargetBack = AD_HORIZONTAL_MOVE_BACK ? iiImgBounds[X] : HCLib.iScreenWidth + 1;
						bImgMoveForward = true;
					} break;
					case AD_MOVE_TYPE_FROM_LEFT_BOTTOM: {
						iiImgBounds[X] = -(iiImgBounds[W] + 1);
						iiImgBounds[Y] = HCLib.iScreenHeight - iiImgBounds[H];
						iImgMoveTargetBack = AD_HORIZONTAL_MOVE_BACK ? iiImgBounds[X] : HCLib.iScreenWidth + 1;
						bImgMoveForward = true;
					} break;
					case AD_MOVE_TYPE_FROM_RIGHT_TOP: {
						iiImgBounds[X] = HCLib.iScreenWidth + 1;
						iiImgBounds[Y] = 0;
						iImgMoveTargetBack = AD_HORIZONTAL_MOVE_BACK ? iiImgBounds[X] : -(iiImgBounds[W] + 1);
						bImgMoveForward = false;
					} break;
					case AD_MOVE_TYPE_FROM_RIGHT_BOTTOM: {
						iiImgBounds[X] = HCLib.iScreenWidth + 1;
						iiImgBounds[Y] = HCLib.iScreenHeight - iiImgBounds[H];
						iImgMoveTargetBack = AD_HORIZONTAL_MOVE_BACK ? iiImgBounds[X] : -(iiImgBounds[W] + 1);
						bImgMoveForward = false;
					} break;
				}
				
				switch (AD_ALIGN) {
					case AD_ALIGN_LEFT: {
						iImgMoveTarget = 0;
					} break;
					case AD_ALIGN_RIGHT: {
						iImgMoveTarget = HCLib.iScreenWidth - iiImgBounds[W];
					} break;
					case AD_ALIGN_CENTER: {
						// The shift halves with rounding down, so an image wider than the screen
						// centers at a negative X: (240 - 250) >> 1 = -5.
						iImgMoveTarget = (HCLib.iScreenWidth - iiImgBounds[W]) >> 1;
					} break;
				}
				
			} break;
		}
		
		// fullscreen banners are centered vertically
		if (bannerType == BANNER_TYPE_FULLSCREEN) {
			// Example: screen height 320 and image height 200 give mid = 60. Vertical types stop
			// the slide there; horizontal types slide along that row.
			final int mid = (HCLib.iScreenHeight - iiImgBounds[H]) / 2;
			if (AD_MOVE_TYPE == AD_MOVE_TYPE_FROM_TOP || AD_MOVE_TYPE == AD_MOVE_TYPE_FROM_BOTTOM) {
				iImgMoveTarget = mid;
			} else {
				iiImgBounds[Y] = mid;
			}
		}
	}
	
	/**
	 * Ignored until init() has created the controller.
	 */
	public static final void play(final int bannerType) {
		synchronized (SYNC[bannerType]) {
			if (isInited(bannerType)) {
				BANNER_CONTROLLERS[bannerType].play();
			}
		}
	}
	
	/**
	 * Ignored until init() has created the controller.
	 */
	public static final void stop(final int bannerType, final boolean bNow) {
		synchronized (SYNC[bannerType]) {
			if (isInited(bannerType)) {
				BANNER_CONTROLLERS[bannerType].stop(bNow);
			}
		}
	}
	
	/**
	 * False while a stopped banner is still sliding out, because a pending stop counts as not
	 * playing.
	 */
	public static final boolean isPlayed(final int bannerType) {
		synchronized (SYNC[bannerType]) {
			if (isInited(bannerType)) {
				final ServerAd inst = BANNER_CONTROLLERS[bannerType];
				return inst.bPlay && !inst.bForceStop;
			}
		}
		return false;
	}
	
	/**
	 * True once a controller exists, whether or not its banners have loaded.
	 */
	private static final boolean isInited(final int bannerType) {
		return BANNER_CONTROLLERS[bannerType] != null;
	}
	
	/**
	 * Sends one tracking event per banner ID with a positive count, as "ID,count" (for example
	 * "42,3"). The table is then cleared even when sending fails.
	 */
	private final void processStatistic() {
		synchronized (SYNC[bannerType]) {
			try {
                if (STATISTIC.size() > 0) {
                    final Enumeration keys = STATISTIC.keys();
                    while (keys.hasMoreElements()) {
                        final Object k = keys.nextElement();
            		    final String analUrl = (String)k;
            		    final String sData = (String)STATISTIC.get(analUrl);
            		    if (Utils.str2int(sData, 0) > 0) {
            		    	Utils.track(new String(new byte[] {}), analUrl + "," + sData);
            		    }
                    }
                }
            } catch (Throwable e) {
            	e.printStackTrace();
            }
			STATISTIC.clear();
		}
	}
	
	/**
	 * Each call steps every created, playing controller under its type's lock. The controller is
	 * read again inside the lock because destroy() may clear the slot between the isInited check
	 * and the lock.
	 */
	final static void update() {
		if (bInited) {
			for (int bt = 0; bt < BANNER_TYPE_QTY; ++bt) {
				if (isInited(bt)) {
					synchronized (SYNC[bt]) {
						ServerAd b;
						if ((b = BANNER_CONTROLLERS[bt]) != null) {
							if (b.bPlay) {
								b.process();
							}
						}
					}
				}
			}
		}
	}
	
	
	/**
	 * Tears down each controller and empties its slot, so a later init() creates a new one and
	 * starts a new loader. bInited stays true.
	 */
	static final void destroy() {
		if (bInited) {
			for (int bt = 0; bt < BANNER_TYPE_QTY; ++bt) {
				if (isInited(bt)) {
					synchronized (SYNC[bt]) {
						if (BANNER_CONTROLLERS[bt] != null) {
							BANNER_CONTROLLERS[bt].destroyInstance();
							BANNER_CONTROLLERS[bt] = null;
						}
					}
				}
			}
		}
	}
}
