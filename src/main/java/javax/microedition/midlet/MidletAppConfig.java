/*
 * Global static settings for the MIDlet runtime. Non-final fields can be reassigned at run time.
 * Final primitives set from constant expressions are compile-time constants, so code testing them
 * is fixed when it is compiled.
 */
package javax.microedition.midlet;

import android.graphics.Bitmap;

public final class MidletAppConfig 
{
	public static String M_C_N; 
	
	public static final byte S_C_B0= (byte) 0xDE;
	public static final byte S_C_B1= (byte) 0x44;
	public static final byte S_C_B2= (byte) 0xFD;
	public static final byte S_C_B3= (byte) 0xE1;
	/**
	 * Holds the same four bytes as S_C_B0 to S_C_B3, with B0 as the highest byte.
	 */
	public static final int S_C_I = 0xDE44FDE1;
	/**
	 * The int's top bit is set, so it is negative as an int. The mask widens it as unsigned,
	 * giving a positive long with the same low 32 bits.
	 */
	public static final long S_C_L = 0xFFFFFFFFL & S_C_I;
	
	public static boolean ENABLED_LONG_SCREEN = true;
	
	// Global settings
	public static final String[] NO_ALPHA_BITMAP_FILENAMES =  new String[] 
	                                                        {
	};

	public static final String[] ALPHA_BITMAP_FILENAMES =	new String[] 
    {
    };
	
	public static final boolean SHOW_FPS             = false;
	public static final boolean PRINT_FPS            = false;
	public static 		boolean FULL_SCREEN          = true;
	public static final boolean CLEAR_SCREEN         = false;
	public static final int 	CLEAR_SCREEN_COLOR   = 0xFFFF0000;
	public static 		boolean KEEP_SCREEN_ON		 = true;
	public static 		boolean HIDE_NAVIGATION	     = true;
	
	// Analytics
	public static final boolean  ENABLE_GOOGLE_ANALYTICS 			   = true;
	public static       int      DEFAULT_FONT_SIZE_ADD  			   = 6;
	
	public static final boolean ENABLE_BITMAP_BACK_BUFFER = false;
	/**
	 * ENABLE_BITMAP_BACK_BUFFER is false, so this evaluates to RGB_565.
	 */
	public static final Bitmap.Config BACK_BUFFER_IMAGE_CONFIG = ENABLE_BITMAP_BACK_BUFFER? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
	public static 		boolean ENABLE_OPENGL = false;
	public static final boolean PRECREATE_TEXTURES = false;
	/**
	 * Both branches give ARGB_8888. The value is fixed at class initialization, so later changes
	 * to ENABLE_OPENGL do not alter it.
	 */
	public static final Bitmap.Config TEXTURES_IMAGE_CONFIG = ENABLE_OPENGL? Bitmap.Config.ARGB_8888 : Bitmap.Config.ARGB_8888; 	
	public static final boolean CREATE_IMAGE_ALPHA_1 = true;
	public static final boolean CREATE_IMAGE_ALPHA_2 = true;
	public static final boolean CREATE_IMAGE_ALPHA_3 = true;
	public static final boolean CREATE_IMAGE_ALPHA_4 = true;
	public static final boolean CREATE_IMAGE_ALPHA_5 = false;
	public static final boolean CREATE_IMAGE_ALPHA_6 = true;
	public static final boolean KEEP_IMAGE_BITMAPS = true;
	
	public static final long ON_TOUCH_ACTION_UI_THREAD_SLEEP = 10; //ms
	public static final long ON_TOUCH_ACTION_MOVE_UI_THREAD_SLEEP = 10; //ms
	public static final long ON_KEY_ACTION_UI_THREAD_SLEEP = 10; //ms
	public static final long ON_KEY_ACTION_UPDOWN_UI_THREAD_SLEEP = 10; //ms
	
	public static final int ACTION_MOVE_IGNORE_ZONE = 0; 
	public static final boolean IGNORE_POINTER_DRAGGED = false; 
	
	public static String DEMO_APK_NAME = null;
	
	/**
	 * These screen-size tables, and XRES below, stay null until assigned elsewhere.
	 */
	public static String[] SCREEN_SIZE_MIDLET_NAME_PREFS;
	public static String[] SCREEN_SIZE_RES_PREFS;
	public static int[] SCREEN_SIZE_ORIENTATIONS;
	
	public static int MAX_RESOLUTION_WIDTH;
	public static int MAX_RESOLUTION_HEIGHT;
	public static int[][] SCREEN_SIZE_INDEXES;
	public static float RESOLUTION_SCALE_FACTOR_X = 1;
	public static float RESOLUTION_SCALE_FACTOR_Y = 1;
	public static int FONT_SIZE_DIFF = 2;

	public static byte DEF_TIME_MIN = 11;
	
	public static byte[][] XRES = null;
	
	public static boolean XRES_REGEX = false;
}
