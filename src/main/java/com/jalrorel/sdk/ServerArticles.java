/*
 * Keeps per-channel lists of server-provided articles, caches them per channel and language in
 * persistent storage, and drives their window and on-screen button. The public static calls, which
 * lock the channel's COUNTERS row, queue download and save tasks into TASKS. A lazily started
 * worker instance drains that queue in run(), downloading XML, merging it with the cache, saving
 * it and refreshing the total, unread and highest-id counters. Other instances act as GUI
 * callbacks: onResult only sets flags or queues tasks, and the periodic update() acts on those
 * flags on its own thread, reopening a window or rebuilding the button when counters changed. In
 * web view mode only an unread count is fetched and a web page is shown instead of cached
 * articles. A channel must be passed to init() before showArticles, showButton or refresh do
 * anything for it.
 */
package com.jalrorel.sdk;

import com.jalrorel.sdk.gui.Article;
import com.jalrorel.sdk.gui.Button;
import com.jalrorel.sdk.gui.WindowController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * Instances play two roles: one runs as the background worker started by queueTask, and the others
 * are callback objects handed to the GUI and platform, each tagged with an event code and channel
 * that onResult switches on.
 */
public class ServerArticles
    extends Thread
    implements OnResultListener
{

    /**
     * Channel indices index every per-channel array below; public methods do no range check, so a
     * value outside 0..CHANNEL_QTY-1 throws ArrayIndexOutOfBoundsException.
     */
    public static final int CHANNEL_NEWS        = 0  ;
    public static final int CHANNEL_MORE_GAMES  = 1  ;

    /**
     * Sizes all per-channel arrays and the static initialiser loops; a new channel constant must
     * stay below this count.
     */
    private static final int CHANNEL_QTY        = 2  ;

    /**
     * append drops read articles only while the merged list is longer than this; unread ones are
     * kept, so a list of 20 unread articles stays at 20.
     */
    private static final int MAX_ARTICLES       = 15 ;

    /**
     * Sent through the [av] placeholder when not in web view mode.
     */
    private static final int SERVER_API_VERSION = 3  ;

    /**
     * Sent through the [wv_ver] placeholder in every URL createURL builds.
     */
    private static final int WEBVIEW_PROTOCOL_VERSION  = 1 ;
    /**
     * Replaces SERVER_API_VERSION in the [av] placeholder while bWebViewMode is set.
     */
    private static final int SERVER_API_VERSION_WEBVIEW = 2;

    /**
     * Default width threshold for calcWebViewDim; with factor 0.7 widths from 700 to 1000 are
     * clamped to 700.
     */
    private static final int SAWV_RESIZE_w1_DEFAULT = 700 ;
    /**
     * Default height threshold; with factor 0.7 heights from 560 to 800 are clamped to 560.
     */
    private static final int SAWV_RESIZE_h1_DEFAULT = 560 ;

    // tasks -----------------------------------------------------------------------------------------------

    private static final int TASK_DOWNLOAD           = 0  ;
    /**
     * Task codes sit in slot 0 of each queued Object[] and select the branch in run().
     */
    private static final int TASK_SAVE               = 1  ;

    // counters caches
    private static final int COUNTER_IND_TOTAL       = 0  ;
    /**
     * Indices into each channel's COUNTERS row, which is always three ints long.
     */
    private static final int COUNTER_IND_NEW         = 1  ;
    /**
     * Slot holding the highest article id seen, -1 when there are none.
     */
    private static final int COUNTER_IND_LASD_ID     = 2  ;

    // events ----------------------------------------------------------------------------------------------

    private static final int EVENT_ARTICLES_CLOSED   = 0  ;
    /**
     * Event codes stored in callback instances; onResult switches on them.
     */
    private static final int EVENT_BUTTON_HIDE       = 1  ;
    /**
     * A click only sets FORCE_SHOW; the window itself is opened later by update().
     */
    private static final int EVENT_BUTTON_CLICK      = 2  ;
    /**
     * Fired when the platform web view closes; it triggers a fresh unread-count download.
     */
    private static final int EVENT_WEB_VIEW_CLOSED   = 3  ;
    /**
     * Tag of the worker instance; it never reaches the GUI, and onResult would treat it as an
     * unknown event.
     */
    private static final int EVENT_NONE              = -1 ;

    // position
    private static final int POS_X                   = 0  ;
    /**
     * Slots of each BTN_POS row, kept so update() can recreate the button at the same place.
     */
    private static final int POS_Y                   = 1  ;
    /**
     * Anchor value is passed through unchanged to the GUI's showArticlesButton.
     */
    private static final int POS_ANCHOR              = 2  ;

    // data ------------------------------------------------------------------------------------------------

    private static final byte[] SA_DEFAULT_URL =
    {(byte)0x68, (byte)0x74, (byte)0x74, (byte)0x70, (byte)0x3a, (byte)0x2f, (byte)0x2f, (byte)0x61, (byte)0x64, (byte)0x76, (byte)0x2e, (byte)0x68, (byte)0x65, (byte)0x72, (byte)0x6f, (byte)0x63, (byte)0x72, (byte)0x61, (byte)0x66, (byte)0x74, (byte)0x2e, (byte)0x63, (byte)0x6f, (byte)0x6d, (byte)0x2f, (byte)0x65, (byte)0x78, (byte)0x74, (byte)0x65, (byte)0x72, (byte)0x6e, (byte)0x61, (byte)0x6c, (byte)0x2f, (byte)0x61, (byte)0x70, (byte)0x69, (byte)0x2f, (byte)0x6e, (byte)0x65, (byte)0x77, (byte)0x73, (byte)0x2f, (byte)0x6c, (byte)0x61, (byte)0x74, (byte)0x65, (byte)0x73, (byte)0x74, (byte)0x2f, (byte)0x3f, (byte)0x75, (byte)0x73, (byte)0x65, (byte)0x72, (byte)0x5f, (byte)0x69, (byte)0x64, (byte)0x3d, (byte)0x5b, (byte)0x75, (byte)0x69, (byte)0x64, (byte)0x5d, (byte)0x26, (byte)0x67, (byte)0x61, (byte)0x6d, (byte)0x65, (byte)0x5f, (byte)0x76, (byte)0x65, (byte)0x72, (byte)0x73, (byte)0x69, (byte)0x6f, (byte)0x6e, (byte)0x3d, (byte)0x5b, (byte)0x67, (byte)0x76, (byte)0x5d, (byte)0x26, (byte)0x6c, (byte)0x61, (byte)0x6e, (byte)0x67, (byte)0x3d, (byte)0x5b, (byte)0x6c, (byte)0x5d, (byte)0x26, (byte)0x67, (byte)0x61, (byte)0x6d, (byte)0x65, (byte)0x5f, (byte)0x69, (byte)0x64, (byte)0x3d, (byte)0x5b, (byte)0x67, (byte)0x69, (byte)0x64, (byte)0x5d, (byte)0x26, (byte)0x61, (byte)0x70, (byte)0x69, (byte)0x5f, (byte)0x76, (byte)0x65, (byte)0x72, (byte)0x73, (byte)0x69, (byte)0x6f, (byte)0x6e, (byte)0x3d, (byte)0x5b, (byte)0x61, (byte)0x76, (byte)0x5d, (byte)0x26, (byte)0x6c, (byte)0x61, (byte)0x73, (byte)0x74, (byte)0x5f, (byte)0x69, (byte)0x64, (byte)0x3d, (byte)0x5b, (byte)0x6c, (byte)0x69, (byte)0x64, (byte)0x5d, (byte)0x26, (byte)0x73, (byte)0x70, (byte)0x65, (byte)0x63, (byte)0x69, (byte)0x61, (byte)0x6c, (byte)0x3d, (byte)0x5b, (byte)0x73, (byte)0x70, (byte)0x65, (byte)0x63, (byte)0x5d, (byte)0x26, (byte)0x63, (byte)0x68, (byte)0x61, (byte)0x6e, (byte)0x6e, (byte)0x65, (byte)0x6c, (byte)0x3d, (byte)0x5b, (byte)0x63, (byte)0x68, (byte)0x5d, (byte)0x26, (byte)0x70, (byte)0x72, (byte)0x6f, (byte)0x76, (byte)0x3d, (byte)0x5b, (byte)0x70, (byte)0x72, (byte)0x6f, (byte)0x76, (byte)0x5d, (byte)0x26, (byte)0x70, (byte)0x6f, (byte)0x72, (byte)0x74, (byte)0x3d, (byte)0x5b, (byte)0x70, (byte)0x6f, (byte)0x72, (byte)0x74, (byte)0x5d, (byte)0x26, (byte)0x64, (byte)0x65, (byte)0x76, (byte)0x69, (byte)0x63, (byte)0x65, (byte)0x5f, (byte)0x69, (byte)0x64, (byte)0x3d, (byte)0x5b, (byte)0x64, (byte)0x65, (byte)0x76, (byte)0x69, (byte)0x63, (byte)0x65, (byte)0x5f, (byte)0x69, (byte)0x64, (byte)0x5d, (byte)0x26, (byte)0x77, (byte)0x69, (byte)0x64, (byte)0x74, (byte)0x68, (byte)0x3d, (byte)0x5b, (byte)0x77, (byte)0x69, (byte)0x64, (byte)0x74, (byte)0x68, (byte)0x5d};
    /**
     * Default web view page template, used by showArticles when the SA_NWS_URL property is absent
     * in web view mode; createURL fills it like the other templates.
     */
    private static final byte[] SA_DEFAULT_WEB_VEW_URL =
    {(byte)0x68, (byte)0x74, (byte)0x74, (byte)0x70, (byte)0x3a, (byte)0x2f, (byte)0x2f, (byte)0x79, (byte)0x63, (byte)0x2e, (byte)0x68, (byte)0x65, (byte)0x72, (byte)0x6f, (byte)0x63, (byte)0x72, (byte)0x61, (byte)0x66, (byte)0x74, (byte)0x2e, (byte)0x63, (byte)0x6f, (byte)0x6d, (byte)0x2f, (byte)0x63, (byte)0x6c, (byte)0x69, (byte)0x65, (byte)0x6e, (byte)0x74, (byte)0x2f, (byte)0x3f, (byte)0x67, (byte)0x61, (byte)0x6d, (byte)0x65, (byte)0x5f, (byte)0x69, (byte)0x64, (byte)0x3d, (byte)0x5b, (byte)0x67, (byte)0x69, (byte)0x64, (byte)0x5d, (byte)0x26, (byte)0x70, (byte)0x72, (byte)0x6f, (byte)0x76, (byte)0x3d, (byte)0x5b, (byte)0x70, (byte)0x72, (byte)0x6f, (byte)0x76, (byte)0x5d, (byte)0x26, (byte)0x6c, (byte)0x61, (byte)0x6e, (byte)0x67, (byte)0x3d, (byte)0x5b, (byte)0x6c, (byte)0x5d, (byte)0x26, (byte)0x67, (byte)0x61, (byte)0x6d, (byte)0x65, (byte)0x5f, (byte)0x76, (byte)0x65, (byte)0x72, (byte)0x73, (byte)0x69, (byte)0x6f, (byte)0x6e, (byte)0x3d, (byte)0x5b, (byte)0x67, (byte)0x76, (byte)0x5d, (byte)0x26, (byte)0x70, (byte)0x6f, (byte)0x72, (byte)0x74, (byte)0x3d, (byte)0x5b, (byte)0x70, (byte)0x6f, (byte)0x72, (byte)0x74, (byte)0x5d, (byte)0x26, (byte)0x64, (byte)0x65, (byte)0x76, (byte)0x69, (byte)0x63, (byte)0x65, (byte)0x5f, (byte)0x69, (byte)0x64, (byte)0x3d, (byte)0x5b, (byte)0x64, (byte)0x65, (byte)0x76, (byte)0x69, (byte)0x63, (byte)0x65, (byte)0x5f, (byte)0x69, (byte)0x64, (byte)0x5d, (byte)0x26, (byte)0x75, (byte)0x73, (byte)0x65, (byte)0x72, (byte)0x5f, (byte)0x69, (byte)0x64, (byte)0x3d, (byte)0x5b, (byte)0x75, (byte)0x69, (byte)0x64, (byte)0x5d, (byte)0x26, (byte)0x70, (byte)0x68, (byte)0x6f, (byte)0x6e, (byte)0x65, (byte)0x5f, (byte)0x73, (byte)0x79, (byte)0x73, (byte)0x5f, (byte)0x69, (byte)0x64, (byte)0x3d, (byte)0x5b, (byte)0x70, (byte)0x73, (byte)0x69, (byte)0x64, (byte)0x5d, (byte)0x26, (byte)0x77, (byte)0x76, (byte)0x5f, (byte)0x76, (byte)0x65, (byte)0x72, (byte)0x3d, (byte)0x5b, (byte)0x77, (byte)0x76, (byte)0x5f, (byte)0x76, (byte)0x65, (byte)0x72, (byte)0x5d, (byte)0x26, (byte)0x61, (byte)0x70, (byte)0x69, (byte)0x5f, (byte)0x76, (byte)0x65, (byte)0x72, (byte)0x73, (byte)0x69, (byte)0x6f, (byte)0x6e, (byte)0x3d, (byte)0x5b, (byte)0x61, (byte)0x76, (byte)0x5d, (byte)0x26, (byte)0x77, (byte)0x69, (byte)0x64, (byte)0x74, (byte)0x68, (byte)0x3d, (byte)0x5b, (byte)0x77, (byte)0x69, (byte)0x64, (byte)0x74, (byte)0x68, (byte)0x5d, (byte)0x26, (byte)0x68, (byte)0x65, (byte)0x69, (byte)0x67, (byte)0x68, (byte)0x74, (byte)0x3d, (byte)0x5b, (byte)0x68, (byte)0x65, (byte)0x69, (byte)0x67, (byte)0x68, (byte)0x74, (byte)0x5d};
    /**
     * Default template for the unread-count request made by downloadNewArticlesQty when
     * SA_NWS_CNT_URL is not set.
     */
    private static final byte[] SA_DEFAULT_COUNTER_URL =
    {(byte)0x68, (byte)0x74, (byte)0x74, (byte)0x70, (byte)0x3a, (byte)0x2f, (byte)0x2f, (byte)0x61, (byte)0x64, (byte)0x76, (byte)0x2e, (byte)0x68, (byte)0x65, (byte)0x72, (byte)0x6f, (byte)0x63, (byte)0x72, (byte)0x61, (byte)0x66, (byte)0x74, (byte)0x2e, (byte)0x63, (byte)0x6f, (byte)0x6d, (byte)0x2f, (byte)0x65, (byte)0x78, (byte)0x74, (byte)0x65, (byte)0x72, (byte)0x6e, (byte)0x61, (byte)0x6c, (byte)0x2f, (byte)0x61, (byte)0x70, (byte)0x69, (byte)0x2f, (byte)0x6e, (byte)0x65, (byte)0x77, (byte)0x73, (byte)0x2f, (byte)0x67, (byte)0x65, (byte)0x74, (byte)0x5f, (byte)0x75, (byte)0x6e, (byte)0x72, (byte)0x65, (byte)0x61, (byte)0x64, (byte)0x65, (byte)0x64, (byte)0x2f, (byte)0x3f, (byte)0x75, (byte)0x73, (byte)0x65, (byte)0x72, (byte)0x5f, (byte)0x69, (byte)0x64, (byte)0x3d, (byte)0x5b, (byte)0x75, (byte)0x69, (byte)0x64, (byte)0x5d, (byte)0x26, (byte)0x67, (byte)0x61, (byte)0x6d, (byte)0x65, (byte)0x5f, (byte)0x76, (byte)0x65, (byte)0x72, (byte)0x73, (byte)0x69, (byte)0x6f, (byte)0x6e, (byte)0x3d, (byte)0x5b, (byte)0x67, (byte)0x76, (byte)0x5d, (byte)0x26, (byte)0x6c, (byte)0x61, (byte)0x6e, (byte)0x67, (byte)0x3d, (byte)0x5b, (byte)0x6c, (byte)0x5d, (byte)0x26, (byte)0x67, (byte)0x61, (byte)0x6d, (byte)0x65, (byte)0x5f, (byte)0x69, (byte)0x64, (byte)0x3d, (byte)0x5b, (byte)0x67, (byte)0x69, (byte)0x64, (byte)0x5d, (byte)0x26, (byte)0x70, (byte)0x72, (byte)0x6f, (byte)0x76, (byte)0x3d, (byte)0x5b, (byte)0x70, (byte)0x72, (byte)0x6f, (byte)0x76, (byte)0x5d, (byte)0x26, (byte)0x64, (byte)0x65, (byte)0x76, (byte)0x69, (byte)0x63, (byte)0x65, (byte)0x5f, (byte)0x69, (byte)0x64, (byte)0x3d, (byte)0x5b, (byte)0x64, (byte)0x65, (byte)0x76, (byte)0x69, (byte)0x63, (byte)0x65, (byte)0x5f, (byte)0x69, (byte)0x64, (byte)0x5d};

    // names  -------------------------------------------------------------------------------------------------
    private static final String RMS_SUFFIX =
        new String(
         new byte[] { (byte)0x53, (byte)0x41, (byte)0x72, (byte)0x74, (byte)0x63, (byte)0x6c, (byte)0x73 }
        );
    /**
     * When absent this property counts as enabled, so calcWebViewSize resizes unless it is set to
     * false.
     */
    private static final String PRP_SAWV_RESIZE_ENABLED = "SAWV_RESIZE";
    /**
     * Overrides SAWV_RESIZE_w1_DEFAULT as the width threshold in calcWebViewSize.
     */
    private static final String PRP_SAWV_RESIZE_w1      = "SAWV_RESIZE_w1";
    /**
     * Overrides SAWV_RESIZE_h1_DEFAULT as the height threshold in calcWebViewSize.
     */
    private static final String PRP_SAWV_RESIZE_h1      = "SAWV_RESIZE_h1";

    /**
     * Root element of the feed; parse recognises it but does nothing with it.
     */
    private static final String TAG_newsList  = "newsList";
    /**
     * Each item start creates a new Article, and each item end stores it; child tags outside an
     * item hit a null article.
     */
    private static final String TAG_item      = "item" ;
    /**
     * Parsed with str2int, so a non-numeric guid gives id 0.
     */
    private static final String TAG_guid      = "guid" ;
    /**
     * Expected as three dot-separated parts, which parse stores in reverse order.
     */
    private static final String TAG_pubDate   = "pubDate";
    /**
     * Both image and banner are turned into an AsyncImage by parseAnimation.
     */
    private static final String TAG_image     = "image" ;
    private static final String TAG_banner    = "banner";
    private static final String TAG_title     = "title" ;
    private static final String TAG_description = "description";
    /**
     * Becomes a Button only when both its text and action attributes are non-empty.
     */
    private static final String TAG_download    = "download";
    private static final String TAG_gameName    = "gameName";
    /**
     * Only the exact text "1" marks an article as already read.
     */
    private static final String TAG_read        = "read";
    /**
     * Handled like download, but the Button gets this tag name as its type.
     */
    private static final String TAG_more        = "more";

    // data ---------------------------------------------------------------------------------------

    private static boolean bInited      = false   ;
    /**
     * Recomputed on every successful init and shared by all channels, so one setting governs both
     * the URL templates and the show path.
     */
    private static boolean bWebViewMode = false   ;
    /**
     * Wait screen shown while the web view is open; the web view callback closes it and clears
     * this field.
     */
    private static WindowController webViewWindowController = null;

    // Articles --------------------------------
    private static final boolean[] INITED      = new boolean[ CHANNEL_QTY ] ;
    /**
     * Set by a button-click callback and consumed by update(), so the window is opened on update's
     * thread rather than in the callback.
     */
    private static final boolean[] FORCE_SHOW  = new boolean[ CHANNEL_QTY ] ;
    /**
     * Per-channel property names filled in by the static block; isSupported reads them with
     * default false.
     */
    private static final String [] SUPPORTED_PROP =
        new String[ CHANNEL_QTY ];
    // ------------------------------------------
    private static final String  [] LAST_REFRESH_LANG = new String[ CHANNEL_QTY ] ;
    // open articles parameter
    private static final int       [] SPEC_PARAM      = new int [ CHANNEL_QTY ]   ;
    // ui
    private static final boolean   [] WIN_SHOWN       = new boolean[ CHANNEL_QTY ];
    /**
     * Tracks whether a button is up, so showButton can replace it and update() knows whether to
     * rebuild it.
     */
    private static final boolean   [] BTN_SHOWN       = new boolean[ CHANNEL_QTY ];
    /**
     * Last position and anchor per channel, reused when update() rebuilds the button after
     * counters change.
     */
    private static final int       [][] BTN_POS       = new int[ CHANNEL_QTY ][]  ;
    /**
     * Handle returned by the GUI for the current button; hideButton closes it.
     */
    private static final WindowController [] BTN_CNTRL= new WindowController[ CHANNEL_QTY ];
    // counters for current language  -----------------------------------------------------------------------
    // COUNTER_IND_TOTAL        - total articles count
    // COUNTER_IND_NEW          - unread articles count
    // COUNTER_IND_LASD_ID      - max article id
    private static final int       [][] COUNTERS        = new int[ CHANNEL_QTY ][] ;
    /**
     * Dirty flag set when a channel's counters change; update() clears it after rebuilding a
     * visible button.
     */
    private static final boolean   [] COUNTERS_UPDATED   = new boolean[ CHANNEL_QTY ]   ;
    // ------------------------------------------------------------------------------------------------

    static
    {
         // Builds the property names "SARTEN0" and "SARTEN1".
         for( int i = 0; i < SUPPORTED_PROP.length; i++ )
         {
             SUPPORTED_PROP[ i ] = "SARTEN" + i;
         }
         for( int i = 0; i < SPEC_PARAM.length; i++ )
         {
             // -1 until init stores the caller's value; it is sent through the [spec] placeholder.
             SPEC_PARAM[ i ] = -1;
         }
         for( int i = 0; i < COUNTERS.length; ++i )
         {
             // Starts with the same values updateCounter writes for an empty cache: no articles,
             // none unread, last id -1.
             COUNTERS[ i ] = new int[]{ 0, 0, -1 };
         }
         for( int i = 0; i < BTN_POS.length; ++i )
         {
             // Rows are created here because showButton writes into them without allocating.
             BTN_POS[ i ] = new int[]{ 0, 0, 0 };
         }
    }

    // instance data
    private int iEvent   ;
    /**
     * Used only by the callback role; run() declares its own locals with these names and takes
     * event and channel from each task.
     */
    private int iChannel ;

    // Threads ---------------------------------------------------------------------------------------------

    private static final Object ThreadSynch        = new Object() ;
    /**
     * FIFO of Object[]{Integer task, Integer channel, param}, guarded by its own monitor.
     */
    private static final Vector TASKS              = new Vector() ;
    /**
     * The worker clears this field under the TASKS lock just before it exits on an empty queue,
     * and queueTask checks it under the same lock. A task added at that moment is either seen by
     * the old worker or starts a new one.
     */
    private static ServerArticles taskProcessor    = null;

    // public methods ----------------------------------------------------------------------------------------

    public static final void init( int iChannel, int iSpecParam )
    {
        // Returns silently when the library is inactive, the channel's property is off, or the
        // channel is already set up, so a second init with another spec value is ignored.
        if( !HCLib.isActive() || !isSupported( iChannel ) || isInited( iChannel ) )
        {
            return;
        }
        // Web view mode needs both the SAWV property and platform support.
        bWebViewMode =
            Strings.getProperty( "SAWV", false ) &&
            Platform.isWebViewSupported()
            ;
        // The channel is marked ready under its counter lock. The first refresh finds
        // LAST_REFRESH_LANG still null, so it queues an initial download.
        synchronized( COUNTERS[ iChannel ] )
        {
            SPEC_PARAM[ iChannel ] = iSpecParam ;
            INITED[ iChannel ]     = true       ;
            bInited = true  ;
            refresh( iChannel );
        }
        Utils.sleep( 5L );
    }

    public static final boolean isSupported( int iChannel )
    {
        // Property lookup with default false, so channels with no property are unsupported.
        return Strings.getProperty( SUPPORTED_PROP[ iChannel ], false );
    }

    // ---------------------------------------------------

    public static final int getArticlesQty( int iChannel, boolean bTotal )
    {
        // bTotal true returns the total count, false the unread count; in web view mode the worker
        // updates only the unread slot.
        synchronized( COUNTERS[ iChannel ] )
        {
            // Channels that are not set up still answer, with the initial 0.
            return COUNTERS[ iChannel ][ bTotal  ? COUNTER_IND_TOTAL: COUNTER_IND_NEW ];
        }
    }

    // -----------------------------------------------------------------------------------------------------

    public static final void showArticles( int iChannel )
    {

        synchronized( COUNTERS[ iChannel ] )
        {
            // Does nothing while a window for the channel is open; the close callback clears
            // WIN_SHOWN.
            if( !isInited( iChannel ) || WIN_SHOWN[ iChannel ] )
            {
                return;
            }
            // The same lookup as in refresh and run, so the language here matches the cache key
            // the worker saved under.
            String lang = Strings.getLocalizationsShort()[
                                                          Strings.getActiveLocalizationIndex()
                                                         ];

            String url;
            Article [] articles;

            if( bWebViewMode )
            {
                // The web view path builds the page URL and shows it without reading the article
                // cache.
                url = Strings.getProperty(
                    "SA_NWS_URL", new String( SA_DEFAULT_WEB_VEW_URL ) );
                // The screen size is reduced by calcWebViewSize; the same width and height go into
                // the URL and the view.
                int[] wh = calcWebViewSize( HCLib.iScreenWidth, HCLib.iScreenHeight );
                // No article list is passed, so no read-id parameters are appended.
                url = createURL( url, null, iChannel, lang, wh[ 0 ], wh[ 1 ] );
                if( url != null )
                {
                    // The wait screen is opened before the web view; the EVENT_WEB_VIEW_CLOSED
                    // callback closes it.
                    webViewWindowController = HCLib.getGUI().showWaitScreen( null, null );
                    Platform.showWebView(
                                       url,
                                       new ServerArticles( EVENT_WEB_VIEW_CLOSED, iChannel ),
                                       wh[ 0 ],
                                       wh[ 1 ]
                                      );
                    // Blocks further calls until the web view callback resets it.
                    WIN_SHOWN[ iChannel ] = true;
                }
            }
            else
            {
                // The native path only reads the cache and makes no network request; before the
                // first successful download there is nothing to show, and WIN_SHOWN stays false.
                articles = loadArticles( iChannel, lang );
                if( articles == null || articles.length <= 0 )
                {
                    return;
                }
                // The callback instance receives the articles from the GUI when the window closes
                // and queues a save task with them.
                HCLib.getGUI().showArticles(
                    iChannel,
                    articles,
                    new ServerArticles(
                        EVENT_ARTICLES_CLOSED, iChannel
                    )
                );
                WIN_SHOWN[ iChannel ] = true;
            }
        }
    }

    // -----------------------------------------------------------------------------------------------------

    public static final boolean isArticlesShown( int iChannel )
    {
        synchronized( COUNTERS[ iChannel ] )
        {
            // Read under the channel lock so it agrees with showArticles' check-and-set.
            return WIN_SHOWN[ iChannel ];
        }

    }

    // -----------------------------------------------------------------------------------------------------

    public static final void showButton( int iChannel, int iPosX, int iPosY, int iAnchor )
    {
        synchronized( COUNTERS[ iChannel ] )
        {
            // Calls for a channel that is not set up are ignored, so position and handle stay
            // untouched.
            if( !isInited( iChannel ) )
            {
                return;
            }

            // An existing button is closed first, so each channel has at most one button handle.
            if( isButtonShown( iChannel ) )
            {
                hideButton( iChannel );
            }

            // Stored so update() can rebuild the button at the same place after counters change.
            BTN_POS[ iChannel ][ POS_X      ] = iPosX   ;
            BTN_POS[ iChannel ][ POS_Y      ] = iPosY   ;
            BTN_POS[ iChannel ][ POS_ANCHOR ] = iAnchor ;
            COUNTERS_UPDATED[ iChannel ]      = false   ;  // button shows current counters, no re-show needed

            // The unread count is fixed when the button is created; a later change reaches the
            // screen only when update() rebuilds the button. Separate callbacks handle click and
            // hide.
            BTN_CNTRL[ iChannel ] = HCLib.getGUI().showArticlesButton(
                         iChannel,
                         iPosX,
                         iPosY,
                         iAnchor,
                         getArticlesQty( iChannel, false ),
                         new ServerArticles( EVENT_BUTTON_CLICK, iChannel ),
                         new ServerArticles( EVENT_BUTTON_HIDE,  iChannel )
                     );
            BTN_SHOWN[ iChannel ] = true;
        }
    }

    // -----------------------------------------------------------------------------------------------------

    public static final void hideButton( int iChannel )
    {
        synchronized( COUNTERS[ iChannel ] )
        {
            // Returns when there is no button, so hiding twice is harmless.
            if( !isInited( iChannel ) || !isButtonShown( iChannel ) )
            {
                return;
            }
            // The handle may be null if the GUI returned none; the shown flag is still cleared.
            if( BTN_CNTRL[ iChannel ] != null )
            {
                BTN_CNTRL[ iChannel ].close();
            }
            BTN_CNTRL[ iChannel ] = null;
            BTN_SHOWN[ iChannel ] = false;
        }
    }

    // -----------------------------------------------------------------------------------------------------

    public static final boolean isButtonShown( int iChannel )
    {
        synchronized( COUNTERS[ iChannel ] )
        {
            return BTN_SHOWN[ iChannel ];
        }
    }

    // local methods  -----------------------------------------------------------------------------------------------

    private ServerArticles( int iEvent, int iChannel )
    {
        // Private constructor; instances are created only here as callbacks or as the worker.
        this.iEvent   = iEvent   ;
        this.iChannel = iChannel ;
    }

    // ----------------------

    private static final boolean isInited( int iChannel )
    {
        // Unsynchronized read; INITED only ever changes from false to true in init.
        return INITED[ iChannel ];
    }

    // refresh ------------------------------------------------------------------------------------------------------

    static final void refreshAll()
    {
        // Refreshes every channel that has been set up; refresh itself skips channels whose active
        // language has not changed, so repeated calls queue nothing new.
        for( int i = 0; i < COUNTERS.length; ++i )
        {
            if( !isInited( i ) )
            {
                continue;
            }
            refresh( i );
        }
    }

    // ------------------------------------------------

    private static final void refresh( int iChannel )
    {
        synchronized( COUNTERS[ iChannel ] )
        {
            // Looks up the active language again on each call.
            String lang = Strings.getLocalizationsShort()[
                                                          Strings.getActiveLocalizationIndex()
                                                         ];
            // Only a language change triggers a download; with "en" stored, another "en" call
            // returns, while switching to "de" stores "de" and queues a download.
            if( lang == null || lang.equals( LAST_REFRESH_LANG[ iChannel ] ) )
            {
                return;
            }
            // The language is stored before queueing, so an inactive library still marks the
            // language as refreshed.
            LAST_REFRESH_LANG[ iChannel ] = lang;

            // request new articles
            if( HCLib.isActive() && isInited( iChannel ) )
            {
                // The download runs on the worker thread; this call does not wait for it.
                queueTask( TASK_DOWNLOAD, iChannel, null );
            }
        }
    }

    // tasks -------------------------------------------------------------------------------------------

    private static final void queueTask( int iTaskID, int iChannel, Object param )
    {
        // Appending and the check for a running worker happen under one lock, matching the
        // worker's exit check.
        synchronized( TASKS )
        {
            TASKS.addElement(
                new Object[]{ new Integer( iTaskID ), new Integer( iChannel ), param  }
            );
            if( taskProcessor == null )
            {
                // The channel passed here is ignored by run(), which takes channels from each
                // task.
                taskProcessor = new ServerArticles( EVENT_NONE, iChannel );
                taskProcessor.start();
                // Gives the new worker a chance to start before the caller continues.
                Thread.yield();
            }
        }
    }

    // update  -------------------------------------------------------------------------------------------

    static final void update()
    {
        // Called periodically from outside; callbacks only set flags, and this method performs the
        // GUI work they request on the calling thread.
        if( !bInited )
        {
            return;
        }

        for( int i = 0; i < COUNTERS.length; ++i )
        {
            if( !isInited( i ) )
            {
                continue;
            }

            // FORCE_SHOW is checked without the lock, then cleared under it after showArticles
            // returns.
            if( FORCE_SHOW[ i ] )
            {
                synchronized( COUNTERS[ i ] )
                {
                    // showArticles takes the same monitor again, which Java allows because
                    // monitors are reentrant.
                    showArticles( i );
                    FORCE_SHOW[ i ] = false;
                }
            }

            // Channels whose counters did not change are skipped, leaving their button alone.
            if( !COUNTERS_UPDATED[ i ] )
            {
                continue;
            }

            synchronized( COUNTERS[ i ] )
            {
                // A visible button is rebuilt from the stored position so it shows the new unread
                // count; showButton resets the dirty flag as well.
                if( isButtonShown( i ) )
                {
                    showButton( i, BTN_POS[ i ][ POS_X ], BTN_POS[ i ][ POS_Y ], BTN_POS[ i ][ POS_ANCHOR ] );
                }
                // The flag is cleared even when no button is visible, so a later showButton starts
                // from the current counts anyway.
                COUNTERS_UPDATED[ i ] = false;
            }
        }
    }

    // Cache ----------------------------------------------------------------------------------------------
    // marks cached articles as shown if they are shown in newArticles; returns null if nothing changed
    private static final Article [] setShown( Article[] shArticles, Article[] newArticles )
    {
        // Locks the same object as save, load and delete, so cache changes do not interleave.
        synchronized( RMS_SUFFIX )
        {
            boolean bSet = false;
            // find shown articles
            if( shArticles != null && newArticles != null )
            {
                for( int i = 0; i < shArticles.length; ++i )
                {
                    try
                    {
                        // Entries already read are skipped, so only new read marks count as a
                        // change.
                        if( shArticles[ i ] == null || shArticles[ i ].shown )
                        {
                            continue;
                        }
                        for( int ii = 0; ii < newArticles.length; ++ii )
                        {
                            if( newArticles[ ii ] == null )
                            {
                                continue;
                            }
                            // Articles are matched by id; with cache ids 5 and 7 unread and the
                            // window returning 7 as read, cached 7 is marked and the cached array
                            // is returned.
                            if( newArticles[ ii ].id == shArticles[ i ].id && newArticles[ ii ].shown )
                            {
                                shArticles[ i ].shown = true;
                                // Any single match makes the whole cached array the result,
                                // including the unchanged entries.
                                bSet = true;
                                break;
                            }
                        }
                    }
                    catch( Exception ex )
                    {
                    }
                }
            }
            // A null result tells the TASK_SAVE branch to skip both saving and reporting to the
            // server.
            if( !bSet )
            {
                shArticles = null;
            }
            return shArticles;
        }
    }

    // ------------------------------

    private static final Article[] append(  Article[] oldArticles, Article[] newArticles  )
    {
        // With no cache, the new list is used as it is and is not trimmed to MAX_ARTICLES.
        if( oldArticles == null )
        {
            if( newArticles == null || newArticles.length <= 0 )
            {
                return null;
            }
            return newArticles;
        }
        // A cache with an empty new list gives null, which callers treat as nothing to save.
        if( newArticles == null || newArticles.length <= 0 )
        {
            return null;
        }

        // find last id in old articles
        // find article about
        Vector vArticles = new Vector();
        // The highest cached id decides which new entries count as newer.
        int iMaxID       = -1;
        Article articleAbout = null;
        for( int i = 0; i < oldArticles.length; ++i )
        {
            if( oldArticles[ i ] == null )
            {
                continue;
            }
            vArticles.addElement( oldArticles[ i ] );
            if( oldArticles[ i ].id > iMaxID )
            {
                iMaxID = oldArticles[ i ].id;
            }
            // Id -1 marks the about entry, which is kept separately from numbered articles.
            if( oldArticles[ i ].id == -1 )
            {
                articleAbout = oldArticles[ i ];
            }
        }

        // append new to old
        for( int i = 0; i < newArticles.length; ++i )
        {
            if( newArticles[ i ] == null  )
            {
                continue;
            }
            // Only entries newer than the cache or the about entry are taken; with a cached
            // maximum of 12, new ids 10, 13 and -1 add 13, drop 10 and handle -1 as the about
            // entry.
            if( newArticles[ i ].id > iMaxID || newArticles[ i ].id == -1 )
            {
                if( newArticles[ i ].id == -1  )
                {
                    // article about
                    if( articleAbout != null )
                    {
                        // An existing about entry is marked unread again instead of being added a
                        // second time.
                        articleAbout.shown = false;
                    }
                    else
                    {
                        vArticles.addElement( newArticles[ i ] );
                    }
                }
                else if( newArticles[ i ].id > iMaxID )
                {
                    vArticles.addElement( newArticles[ i ] );
                }
            }
        }
        // remove old and read
        for( int i = 0; vArticles.size() > MAX_ARTICLES && i < vArticles.size(); )
        {
            Article a = (Article)vArticles.elementAt( i );
            if( a.shown )
            {
                vArticles.removeElement( a );
                continue;
            }
            ++i;
        }
        // create array
        newArticles = new Article[ vArticles.size() ];
        // Copies the Vector back into an array, keeping cached entries before appended ones.
        for( int i = 0; i < newArticles.length; ++i )
        {
            newArticles[ i ] = (Article)vArticles.elementAt( i );
        }
        return newArticles;
    }

    // ------------------------------

    private static final void updateCounter( Article[] articles, int iChannel )
    {
        // The counters are recomputed under the channel lock, so readers never see a half-updated
        // row.
        synchronized( COUNTERS[ iChannel ] )
        {
            // A copy of the old row is kept to detect whether anything changed.
            int[] old = new int[ COUNTERS[ iChannel ].length ];
            System.arraycopy( COUNTERS[ iChannel ], 0, old, 0, old.length );
            // A null list resets the row to its initial values.
            if( articles == null )
            {
                COUNTERS[ iChannel ][ COUNTER_IND_TOTAL      ] = 0;
                COUNTERS[ iChannel ][ COUNTER_IND_NEW        ] = 0;
                COUNTERS[ iChannel ][ COUNTER_IND_LASD_ID    ] = -1;
            }
            else
            {
                int iNewCount = 0;
                int iMaxID = -1;
                // Total is the array length, so null slots still count toward it even though they
                // are skipped below.
                COUNTERS[ iChannel ][ COUNTER_IND_TOTAL       ] = articles.length;
                for( int i = 0; i < articles.length; ++i )
                {
                    if( articles[ i ] == null )
                    {
                        continue;
                    }
                    // Every article not yet read adds to the unread count.
                    if( !articles[ i ].shown )
                    {
                        ++iNewCount;
                    }
                    // Tracks the highest id; the about entry's -1 counts only when nothing else is
                    // present.
                    if( articles[ i ].id > iMaxID )
                    {
                        iMaxID = articles[ i ].id;
                    }
                }
                COUNTERS[ iChannel ][ COUNTER_IND_NEW         ] = iNewCount;
                COUNTERS[ iChannel ][ COUNTER_IND_LASD_ID     ] = iMaxID;
            }
            // check if smth changed
            for( int iInd = 0; iInd < COUNTERS[ iChannel ].length; ++iInd )
            {
                // Any changed slot sets the dirty flag; this method never clears it, update()
                // does.
                if( COUNTERS[ iChannel ][ iInd ] != old[ iInd ] )
                {
                    // fire update
                    COUNTERS_UPDATED[ iChannel ] = true;
                    break;
                }
            }
        }
    }

    // ------------------------------

    private static final void saveArticles( Article[] articles, int iChannel, String lang )
    {
        // Record layout: an int count followed by each article's own serialised form, read back in
        // the same order by loadArticles.
        synchronized( RMS_SUFFIX )
        {
            try
            {
                String rms_name = getRMSName( iChannel, lang );

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                DataOutputStreamEx dos    = new DataOutputStreamEx( bos );

                // A null array or element throws here before saveData runs, and the catch leaves
                // the stored record unchanged.
                dos.writeInt( articles.length );
                for( int i = 0; i < articles.length; ++i )
                {
                    articles[ i ].writeTo( dos );
                }
                Utils.closeOutputStream( dos );

                // The bytes are written only after the whole array serialised, so a partial list
                // is not saved.
                Utils.saveData( rms_name, bos.toByteArray() );
            }
            catch( Exception ex )
            {
            }
        }
    }


    // ------------------------------

    private static final Article[] loadArticles( int iChannel, String lang )
    {
        // If reading fails at any point, including a missing or short record, the catch returns
        // null rather than a partial array.
        synchronized( RMS_SUFFIX )
        {
            try
            {
                String rms_name = getRMSName( iChannel, lang );

                DataInputStreamEx dis    = Utils.loadData( rms_name );
                Article articles[];

                // The stored count decides how many articles are read back.
                int iLen = dis.readInt();
                articles = new Article[ iLen ];
                for( int i = 0; i < iLen; ++i )
                {
                    articles[ i ] = Article.createArticleFrom( dis );
                }
                Utils.closeInputStream( dis );
                return articles;
            }
            catch(  Exception ex )
            {
            }
            return null;
        }
    }

    /**
     * Deletes the cached record for every channel and every known language; an exception skips the
     * remaining languages of that channel only and is printed.
     */
    static final void deleteAllCache()
    {
        synchronized( RMS_SUFFIX )
        {
            for( int iChannel = 0; iChannel < CHANNEL_QTY; ++iChannel )
            {
                try
                {
                    String[] langs = Strings.getLocalizationsShort();
                    for( int i = 0; i < langs.length; ++i )
                    {
                        Utils.deleteData( getRMSName( iChannel, langs[ i ] ) );
                    }
                }
                catch( Exception ex )
                {
                    ex.printStackTrace();
                }
            }
        }
    }

    private static final String getRMSName( int iChannel, String lang )
    {
        // The key joins the store name, the suffix, the channel number and the language; channel 1
        // with "en" ends in "1en".
        return HCLib.getRSName() + RMS_SUFFIX + iChannel + lang;
    }

    // tasks processing --------------------------

    public void run()
    {
        // The worker holds ThreadSynch for its whole life, so a second worker waits until the
        // first finishes instead of running tasks alongside it.
        synchronized( ThreadSynch )
        {
            // The loop also stops when the library goes inactive; any queued tasks stay in TASKS.
            while( HCLib.isActive() && bInited )
            {
                try
                {
                    Object[] task;
                    synchronized( TASKS )
                    {
                        // On an empty queue the worker unregisters and exits, under the lock
                        // queueTask uses.
                        if( TASKS.size() <= 0 )
                        {
                            if( taskProcessor == this )
                            {
                                taskProcessor = null;
                            }
                            return;
                        }
                        // Tasks are taken in FIFO order.
                        task = (Object[])TASKS.elementAt( 0 );
                        TASKS.removeElement( task );
                    }

                    // These locals shadow the instance fields; the task record alone decides what
                    // runs.
                    int iEvent   = ((Integer)task[ 0 ]).intValue();
                    int iChannel = ((Integer)task[ 1 ]).intValue();
                    Object param = task[ 2 ];

                    // Tasks for channels that are not set up are dropped.
                    if( !isInited( iChannel ) )
                    {
                        continue;
                    }

                    // The language is read when the task runs, not when it was queued, so the
                    // result is cached under the language active at this moment.
                    String lang = Strings.getLocalizationsShort()[
                                                           Strings.getActiveLocalizationIndex()
                                                          ];
                    switch( iEvent )
                    {
                        case TASK_DOWNLOAD:
                        {
                            Article[] newArticles;
                            if( bWebViewMode )
                            {
                                // Web view mode keeps no article cache; it only stores the
                                // server's unread count.
                                int iQty = downloadNewArticlesQty( iChannel, lang );
                                synchronized( COUNTERS[ iChannel ] )
                                {
                                    // The dirty flag is raised only when the count actually
                                    // differs, which avoids needless button rebuilds.
                                    if( iQty != COUNTERS[ iChannel ][ COUNTER_IND_NEW ] )
                                    {
                                        COUNTERS[ iChannel ][ COUNTER_IND_NEW ] = iQty;
                                        COUNTERS_UPDATED[ iChannel ] = true;
                                    }
                                }
                            }
                            else
                            {
                                // Counters are first set from the cache, so the button reflects
                                // stored articles even if the download fails.
                                Article[] oldArticles = loadArticles( iChannel, lang );
                                updateCounter( oldArticles, iChannel );

                                // download articles
                                newArticles = download(
                                             createURL(
                                                 Strings.getProperty(
                                                     "SA_NWS_URL", new String( SA_DEFAULT_URL )
                                                 ),
                                                 oldArticles,
                                                 iChannel,
                                                 lang,
                                                 HCLib.iScreenWidth  ,
                                                 HCLib.iScreenHeight
                                             )
                                         );
                                // A successful download replaces the cached list as a whole, while
                                // a failed one falls back to merging an about entry into the
                                // cache; an empty feed yields an empty array, which is saved and
                                // zeroes the counters.
                                if( newArticles == null )
                                {
                                    // The fallback entry has id -1 and uses localised header and
                                    // text.
                                    Article[] dummyArticles =
                                        {
                                            new Article( -1, null,
                                            				Strings.getProperty( Strings.TXT_ARTICLES_ABOUT_HEADER ),
                                            				Strings.getProperty( Strings.TXT_ARTICLES_ABOUT_TEXT   ),
                                            				null, null, null, false
                                            )
                                        };
                                    // With no cache this returns the single about entry; with a
                                    // cache it re-marks or adds the about entry.
                                    newArticles = append( oldArticles, dummyArticles );
                                }
                                // save and update counters
                                if( newArticles != null )
                                {
                                    // Saving precedes updating the counters, so the storage is
                                    // already current when update() rebuilds the button.
                                    saveArticles( newArticles, iChannel, lang  );
                                    updateCounter( newArticles, iChannel );
                                }
                            }
                            break;
                        }
                        case TASK_SAVE:
                        {
                            // param is the array the articles window returned, with its entries
                            // marked read by onResult.
                            Article[] oldArticles = loadArticles  ( iChannel, lang      );
                                      // Copies the read marks onto the cached list by id, or
                                      // yields null when nothing new was read.
                                      oldArticles = setShown( oldArticles, (Article[])param );
                            if( oldArticles != null )
                            {
                                saveArticles( oldArticles, iChannel, lang );
                                updateCounter( oldArticles, iChannel      );
                                // Lets other threads run between saving and the network request.
                                Thread.yield();

                                // report read articles to the server
                                download(
                                     createURL(
                                         Strings.getProperty(
                                             "SA_NWS_URL", new String( SA_DEFAULT_URL )
                                         ),
                                         oldArticles,
                                         iChannel,
                                         lang,
                                         HCLib.iScreenWidth  ,
                                         HCLib.iScreenHeight
                                     )
                                );
                            }
                            break;
                        }
                    }
                }
                catch( Exception ex )
                {
                }
            }
        }
    }


    // ------------------------------------------------

    private final int downloadNewArticlesQty( int iChannel, String lang )
    {
        // The response body is parsed as a plain decimal integer; a body such as "3" gives 3,
        // while surrounding whitespace or any failure gives 0.
        try
        {
            String url = Strings.getProperty(
                "SA_NWS_CNT_URL", new String( SA_DEFAULT_COUNTER_URL ) );

            // Uses the same reduced size as the web view, so both requests carry matching width
            // and height.
            int[] wh = calcWebViewSize( HCLib.iScreenWidth, HCLib.iScreenHeight );
            url = createURL( url, null, iChannel, lang, wh[ 0 ], wh[ 1 ] );

            byte[] data = Utils.httpRequest( url, "GET", null );

            return Integer.parseInt( new String( data ) );
        }
        catch( Exception ex )
        {
        }
        return 0;
    }

    // ------------------------------------------------

    private static final Article[] download( String url )
    {
        // Returns null when there is no body or the XML fails to parse, and an empty array for
        // valid XML without items.
        try
        {
            byte[] rbody = Utils.httpRequest( url, "GET", null );
            if( rbody == null )
            {
                return null;
            }
            Vector v = parse( rbody );
            if( v != null )
            {
                Article[] articles = new Article[ v.size() ];
                for( int i = 0; i < articles.length; ++i )
                {
                    articles[ i ] = (Article)v.elementAt( i );
                }
                return articles;
            }
        }
        catch( Exception ex )
        {
        }
        return null;
    }

    // create url --------------------------------------------------------------------------------------------------

    private static final String createURL(
                                String url     ,
                                Article[] crr  ,
                                int iChannel   ,
                                String lang    ,
                                int iWidth     ,
                                int iHeight
                               )
    {
        // prepare data
        YourCraftProfile profile = ProfileManager.getActiveProfile();
        // Without an active profile the account id is -1, which leaves the [uid] value empty.
        int accid = ( profile == null ? -1 : profile.getAccountID() );
        final String sInitValue = "";

        String aid =
            ( accid >= 0 ? "" + accid : sInitValue );

        // Device id and name are URL-encoded, because they are placed into the query string.
        String id   = Utils.getDeviceID();
               id   = ( id == null ? sInitValue : Utils.urlEncode( id ) );
        String name = Utils.getDeviceName();
               name = ( name == null ? sInitValue : Utils.urlEncode( name ) );

        // Values are paired with rules by index, so both arrays must keep the same order and
        // length; values[0] replaces "[uid]", values[12] replaces "[psid]".
        String[] values =
        {
            aid,
            HCLib.getAppVersion(),
            lang,
            "" + HCLib.getAppID(),
            "" + ( bWebViewMode ? SERVER_API_VERSION_WEBVIEW : SERVER_API_VERSION ),
            "" + "-1",
            "" + SPEC_PARAM[ iChannel ],
            "" + iChannel,
            "" + HCLib.getProviderID(),
            "" + HCLib.getPortID(),
            "" + id,
            "" + iWidth,
            "" + name,
            "" + WEBVIEW_PROTOCOL_VERSION,
            "" + iHeight
        };

        // Placeholders this method knows; other bracketed text in a template is left as it is.
        String[] rules =
        {
            "[uid]",
            "[gv]",
            "[l]",
            "[gid]",
            "[av]",
            "[lid]",
            "[spec]",
            "[ch]",
            "[prov]",
            "[port]",
            "[device_id]",
            "[width]",
            "[psid]",
            "[wv_ver]",
            "[height]"
        };
        String sURL = Utils.stringReplace( url, rules, values );

        // add read articles
        if( crr != null )
        {
            // Adds one r parameter for each read article with a non-negative id; read ids 4 and 9
            // plus the about entry give "&r=4&r=9".
            for( int iInd = 0; iInd < crr.length; ++iInd )
            {
                if( crr[ iInd ] == null || !crr[ iInd ].shown || crr[ iInd ].id < 0 )
                {
                    continue;
                }
                sURL += "&r=" + crr[ iInd ].id;
            }
        }
        return sURL;
    }

    // -------------------------------------------------------------------------

    private static final int calcWebViewDim( float fDim, float fP1, float fPP2 )
    {
        // Sizes below fP1 are kept, sizes from fP1 up to fP1/fPP2 are clamped to fP1, and larger
        // ones are scaled by fPP2. With 700 and 0.7, 600 stays 600, 800 becomes 700 and 1280
        // becomes 896; at 1000 both formulas give 700.
        if( fDim < fP1 )
        {
            return (int)fDim;
        }
        else if( fDim >= fP1 && fDim <= fP1 / fPP2 )
        {
            return (int)fP1;
        }
        else
        {
            return (int)( fDim * fPP2 );
        }
    }

    // ------------------------------------------------------------------------
    private static final int[] calcWebViewSize( int wI, int hI )
    {
        int[] wh = new int[]{ wI, hI };
        // Resizing is on unless the property is explicitly false; otherwise the screen size is
        // returned unchanged.
        if( Strings.getProperty( PRP_SAWV_RESIZE_ENABLED, true ) )
        {
            float w1  = Strings.getProperty( PRP_SAWV_RESIZE_w1, SAWV_RESIZE_w1_DEFAULT );
            float h1  = Strings.getProperty( PRP_SAWV_RESIZE_h1, SAWV_RESIZE_h1_DEFAULT );
            // A fixed factor; fP1/fPP2 is where scaling by it meets the clamp.
            float pp2 = 0.7f;

            // keep small screens, clamp medium ones, scale large ones down
            wh[ 0 ] = calcWebViewDim( wI, w1, pp2 );
            wh[ 1 ] = calcWebViewDim( hI, h1, pp2 );
        }

        return wh;
    }

    // parse ---------------------------------------------------------------------------------------------------

    private static final Vector parse( byte[] data )
    {
        try
        {
            Vector articles = new Vector();

            KXmlParser parser = new KXmlParser();
            // A null encoding lets the parser detect the encoding from the data itself.
            parser.setInput( new ByteArrayInputStream( data ), null );

            Vector buttons = new Vector();
            Article article = null;
            // Walks every parser event; tags outside the known set are skipped, and their text is
            // not read.
            for( int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next() )
            {
                // Text events have no name, so this is null for them and matches no tag.
                String tag = parser.getName();
                if( event == XmlPullParser.START_TAG )
                {
                    if( TAG_newsList.equals( tag ) )
                    {
                        // root tag
                    }
                    else if( TAG_item.equals( tag ) )
                    {
                        // Each item starts a fresh article and clears the shared button list.
                        article = new Article();
                        buttons.removeAllElements();
                    }
                    else if( TAG_guid.equals( tag ) )
                    {
                        // Outside an item article is null; the resulting exception reaches the
                        // outer catch, and the whole parse returns null.
                        article.id = Utils.str2int(
                            parser.nextText(), 0
                        );
                    }
                    else if( TAG_pubDate.equals( tag ) )
                    {
                        // The local try means a bad date loses only the date, and parsing
                        // continues.
                        try
                        {
                            String sP = parser.nextText();
                            if( sP != null && sP.length() > 0 )
                            {
                                // Three parts a.b.c are stored as c.b.a; fewer parts throw inside
                                // the local try, and the date stays unset.
                                String[] sParts = Utils.splitString( sP, '.' );
                                article.date  =
                                    sParts[ 2 ] + "." +
                                    sParts[ 1 ] + "." +
                                    sParts[ 0 ];
                            }
                        }
                        catch( Exception ex )
                        {
                            ex.printStackTrace();
                        }
                    }
                    else if( TAG_image.equals( tag ) )
                    {
                        // May store null when the tag has neither a url nor a complete src pair.
                        article.icon  = parseAnimation( parser );
                    }
                    else if( TAG_banner.equals( tag ) )
                    {
                        article.banner = parseAnimation( parser );
                    }
                    else if( TAG_title.equals( tag ) )
                    {
                        article.title = parser.nextText();
                    }
                    else if( TAG_description.equals( tag ) )
                    {
                        article.text  = parser.nextText();
                    }
                    else if( TAG_download.equals( tag ) )
                    {
                        // Buttons are collected in document order and attached when the item
                        // closes.
                        String text   = parser.getAttributeValue( null, "text"   );
                        String action = parser.getAttributeValue( null, "action" );

                        if( text != null && text.length() > 0 &&
                            action != null && action.length() > 0
                        )
                        {
                            buttons.addElement(
                                new Button( text, null, action, TAG_download )
                            );
                        }
                    }
                    else if( TAG_more.equals( tag ) )
                    {
                        String text   = parser.getAttributeValue( null, "text"   );
                        String action = parser.getAttributeValue( null, "action" );

                        if( text != null && text.length() > 0 &&
                            action != null && action.length() > 0
                        )
                        {
                            buttons.addElement(
                                new Button( text, null, action, TAG_more )
                            );
                        }
                    }
                    else if( TAG_read.equals( tag ) )
                    {
                        // Lets the server mark articles as already read.
                        article.shown = "1".equals( parser.nextText() );
                    }
                }
                // end tag
                else if( event == XmlPullParser.END_TAG )
                {
                    // Buttons are copied into the article only when there are any, so an item
                    // without buttons keeps its default.
                    if( TAG_item.equals( tag ) )
                    {
                        if( article != null )
                        {
                            if( buttons.size() > 0 )
                            {
                                article.buttons = new Button[ buttons.size() ];
                                for( int iInd = 0; iInd < article.buttons.length; ++iInd )
                                {
                                    article.buttons[ iInd ] = (Button)buttons.elementAt( iInd );
                                }
                            }
                            // The article is stored, then reset to null, so child tags after this
                            // item and before the next one fail the parse.
                            articles.addElement( article );
                            article = null;
                        }
                    }
                }
            }
            // Articles keep the order they have in the feed.
            return articles;
        }
        catch( Exception ex )
        {
        }
        return null;
    }

    // -------------------------------------------

    private static final AsyncImage parseAnimation( KXmlParser parser )
    {
        // A url attribute wins over the src pair; missing width or height become 0, and with
        // neither source the result is null.
        AsyncImage animation = null ;
        String aniURL  = parser.getAttributeValue( null, "url"   );
        String aniTag  = parser.getAttributeValue( null, "cache" );
        int aniWidth   = Utils.str2int(
                            parser.getAttributeValue( null, "width"  ),
                            0
                         );
        int aniHeight  = Utils.str2int(
                            parser.getAttributeValue( null, "height" ),
                            0
                         );
        // or source
        String aniSrc  = parser.getAttributeValue( null, "src"   );
        String aniSrcD = parser.getAttributeValue( null, "src_dat" );

        if( aniURL != null && aniURL.length() > 0 )
        {
            animation = new AsyncImage( aniURL, aniWidth, aniHeight, aniTag );
        }
        else if( aniSrc != null && aniSrc.length() > 0 &&
                 aniSrcD != null && aniSrcD.length() > 0 )
        {
            animation = new AsyncImage( aniSrc, aniSrcD, aniWidth, aniHeight, aniTag );
        }
        return animation;
    }

    // thread events  ---------------------------------------------------------------------------------------

    public void onResult( Object data )
    {
        try
        {
            // Runs on whatever thread the GUI or platform calls back on, so it only sets flags or
            // queues tasks.
            switch( iEvent )
            {
                case EVENT_ARTICLES_CLOSED:
                {
                    // create task to save the read articles
                    if( data != null )
                    {
                        try
                        {
                            // Every returned article is marked read before the save task is
                            // queued; if the cast fails, the data is still queued and the worker's
                            // cast fails there.
                            Article[] articles = (Article[])data;
                            for( int i = 0; i < articles.length; ++i )
                            {
                                articles[ i ].shown = true;
                            }
                        }
                        catch( Exception ex )
                        {
                            ex.printStackTrace();
                        }
                        // The save runs later on the worker; this callback does not wait for it.
                        queueTask( TASK_SAVE, iChannel, data );
                    }
                    // Cleared even when no articles came back, so the window can be opened again.
                    WIN_SHOWN[ iChannel ] = false;
                    break;
                }
                case EVENT_BUTTON_HIDE:
                    // Hiding needs no action here; hideButton already clears the state it owns.
                    break;
                case EVENT_BUTTON_CLICK:
                {
                    // check if in game
                    if( !Utils.isAppOnBackground() )
                    {
                        // update() opens the window on its next call.
                        FORCE_SHOW[ iChannel ] = true;
                    }
                    break;
                }
                case EVENT_WEB_VIEW_CLOSED:
                {
                    // Closes the wait screen opened together with the web view.
                    if( webViewWindowController != null )
                    {
                        webViewWindowController.close();
                        webViewWindowController = null;
                    }
                    // Fetches a fresh unread count, since reading in the web view may have changed
                    // it.
                    queueTask( TASK_DOWNLOAD, iChannel, null );
                    WIN_SHOWN[ iChannel ] = false;
                    break;
                }
                default:
                    // The worker's EVENT_NONE, or any other code, lands here; the outer catch
                    // swallows the exception.
                    throw new RuntimeException( "wrong event: " + iEvent );
            }
        }
        catch( Exception ex )
        {
        }
    }
}
