package com.jalrorel.sdk.external.gui;

class GUIConst
{
	/**
	 * Action codes run one after another from 0 to 37. A new code should take the next free number
	 * below GUI_ACTION_USER so that existing values keep their meaning.
	 */
	public static final int	GUI_ACTION_NONE					= 0;
	public static final int	GUI_ACTION_REDIRECT				= 1;
	public static final int	GUI_ACTION_REDIRECT_TO_ALL		= 2;
	public static final int	GUI_ACTION_OPEN_MODAL			= 3;
	public static final int	GUI_ACTION_CLOSE_MODAL			= 4;
	public static final int	GUI_ACTION_UPDATE_ON_OPEN		= 5;
	public static final int	GUI_ACTION_OPEN_MODELESS		= 6;
	public static final int	GUI_ACTION_CLOSE_MODELESS		= 7;
	public static final int	GUI_ACTION_FOCUS_BY_ID			= 8;

	public static final int	GUI_ACTION_TAB_NEXT				= 9;
	public static final int	GUI_ACTION_TAB_PREVIOUS			= 10;
	public static final int	GUI_ACTION_TAB_UP				= 11;
	public static final int	GUI_ACTION_TAB_DOWN				= 12;
	public static final int	GUI_ACTION_TAB_LEFT				= 13;
	public static final int	GUI_ACTION_TAB_RIGHT			= 14;

	public static final int	GUI_ACTION_SET_STATE_ON			= 15;
	public static final int	GUI_ACTION_SET_STATE_OFF		= 16;

	public static final int	GUI_ACTION_SCROLL_UP			= 17;
	public static final int	GUI_ACTION_SCROLL_DOWN			= 18;
	public static final int	GUI_ACTION_SCROLL_LEFT			= 19;
	public static final int	GUI_ACTION_SCROLL_RIGHT			= 20;

	public static final int	GUI_ACTION_SCROLL_TOP_MARGIN	= 21;
	public static final int	GUI_ACTION_SCROLL_BOTTOM_MARGIN	= 22;
	public static final int	GUI_ACTION_SCROLL_LEFT_MARGIN	= 23;
	public static final int	GUI_ACTION_SCROLL_RIGHT_MARGIN	= 24;

	public static final int	GUI_ACTION_VERTICAL_SCROLLER	= 25;
	public static final int	GUI_ACTION_HORIZONTAL_SCROLLER	= 26;
	public static final int	GUI_ACTION_VERTICAL_SCROLL_PAGER	= 27;
	public static final int	GUI_ACTION_HORIZONTAL_SCROLL_PAGER	= 28;
	public static final int	GUI_ACTION_VERTICAL_SCROLL_DRAGGER	= 29;
	public static final int	GUI_ACTION_HORIZONTAL_SCROLL_DRAGGER	= 30;

	public static final int	GUI_ACTION_VOLUME_SLIDER		= 31;

	public static final int GUI_ACTION_SOUND_VOLUME_SLIDER  = 32;
	public static final int GUI_ACTION_MUSIC_VOLUME_SLIDER  = 33;

	public static final int GUI_ACTION_SIMULATE_KEYPRESS    = 34;
	public static final int	GUI_ACTION_OPEN_URL				= 35;
	public static final int	GUI_ACTION_EXIT					= 36;
	
	public static final int GUI_ACTION_DRAG_SCROLLER= 37;

	/**
	 * 0x10000 = 65536, the same base as GUI_SPOT_USER and GUI_ANIM_USER. Values from here up are
	 * left for user-defined codes.
	 */
	public static final int	GUI_ACTION_USER					= 0x10000;
	/**
	 * Each row pairs a constant's name with its decimal value as text. The values must match the
	 * int constants declared below by hand. Base markers such as _GUI_SLIDER_SPOTS share a value
	 * with the first spot of their range, so the same number appears under two names.
	 */
	public static final String GUI_SPOT_NAME_TO_INDEX[][]=
	{
		{"GUI_SPOT_UNKNOWN","0"},				// unknown event (may be set in spot, but never raised by system)
		{"GUI_SPOT_SOFTLEFT","1"},				// left soft key
		{"GUI_SPOT_SOFTMIDDLE","2"},			// middle soft key
		{"GUI_SPOT_SOFTRIGHT","3"},				// right soft key
		
		{"GUI_SPOT_CLICK","4"},					// event should be raised on device's select button was pressed
		{"GUI_SPOT_TOUCHING","5"},				// event should be raised on object was just touched		
		
		{"GUI_SPOT_CLOSE","6"},					// event should be raised on window just was closed	
		{"GUI_SPOT_OPEN","7"},					// event should be raised on window just was opened
		
		{"GUI_SPOT_KEY_UP","8"},				// event should be raised on device's up button pressed	
		{"GUI_SPOT_KEY_DOWN","9"},				// event should be raised on device's down button pressed
		{"GUI_SPOT_KEY_LEFT","10"},				// event should be raised on device's left button pressed
		{"GUI_SPOT_KEY_RIGHT","11"},			// event should be raised on device's right button pressed
		
		{"GUI_SPOT_SCROLL","12"},				// event should be raised to notify object that it's content has scrolled
		{"GUI_SPOT_PAGEUP","13"},				// event should be raised to page the current object up
		{"GUI_SPOT_PAGEDOWN","14"},				// event should be raised to page the current object down
		{"GUI_SPOT_PAGELEFT","15"},				// event should be raised to page the current object left
		{"GUI_SPOT_PAGERIGHT","16"},				// event should be raised to page the current object right
		
		{"GUI_SPOT_DRAG","17"},					// object is now pointed by finger for drag operation
		{"GUI_SPOT_KEY_PRESS","18"},			// event should be raised on device's keypad button pressed by ASCII value
		{"GUI_SPOT_RESIZE","19"},				// event should be raised object has just changed the size 
		
		{"GUI_SPOT_STATE_CHANGED_ON","20"},		// event should be raised when specified state of object has just changed to ON value
		{"GUI_SPOT_STATE_CHANGED_OFF","52"},	// event should be raised when specified state of object has just changed to OFF value
		
		// spot range specific for slider objects:
		{"_GUI_SLIDER_SPOTS","256"},
		{"GUI_SPOT_SLIDER_VALUE_CHANGED","256"},// event should be raised slider's value has just been modified
		
		// spot range specific for textbox objects:
		{"_GUI_TEXTBOX_SPOTS","512"},
		{"GUI_SPOT_TEXTBOX_ENTER_PRESSED","512"},// event should be raised on Enter key of device pressed during the text editing
		{"GUI_SPOT_TEXTBOX_LANG_PRESSED","513"},	// event should be raised on key of change language / character set has been pressed on device
		{"GUI_SPOT_TEXTBOX_REG_PRESSED","514"},	// event should be raised on key for change register / key for switch on capitalization on device pressed
		
		// this spot value starts the range that is considered by user using and being recieved by user implemented listeners
		{"GUI_SPOT_USER","65536"}
	};
	/**
	 * Mask rows and their _BIT positions are listed together; for example VISIBLE "1" goes with
	 * VISIBLE_BIT "0". "-2147483648" is the text form of 1<<31, which is GUI_STATE_TRANSITION.
	 */
	public static final String GUI_STATE_NAME_TO_INDEX[][]=
	{
		{"GUI_STATE_ALL_OFF","0"},		// all states turned off
		
		{"GUI_STATE_VISIBLE","1"},		// visible on screen / invisible otherwhise
		{"GUI_STATE_VISIBLE_BIT","0"},
		{"GUI_STATE_ENABLED","2"},		// enabled for functional operations / disabled otherwhise
		{"GUI_STATE_ENABLED_BIT","1"},
		{"GUI_STATE_FOCUSED","4"},		// on focus on current menu layer / unfocused otherwhise
		{"GUI_STATE_FOCUSED_BIT","2"},
		{"GUI_STATE_ACTIVATED","8"},	// on activation state like toggle button pressed / not activated otherwhise
		{"GUI_STATE_ACTIVATED_BIT","3"},
		{"GUI_STATE_DRAGGED","16"},		// on dragged state
		{"GUI_STATE_DRAGGED_BIT","4"},
		{"GUI_STATE_TOUCHED","32"},		// on touched object
		{"GUI_STATE_TOUCHED_BIT","5"},
		{"GUI_STATE_MOVING","64"},		// object is moving to another place/alpha/rotation
		{"GUI_STATE_MOVING_BIT","6"},
		
		{"GUI_STATE_USER9","128"},
		{"GUI_STATE_USER9_BIT","7"},
		{"GUI_STATE_USER8","256"},
		{"GUI_STATE_USER8_BIT","8"},
		{"GUI_STATE_USER7","512"},
		{"GUI_STATE_USER7_BIT","9"},
		{"GUI_STATE_USER6","1024"},
		{"GUI_STATE_USER6_BIT","10"},
		{"GUI_STATE_USER5","2048"},
		{"GUI_STATE_USER5_BIT","11"},
		{"GUI_STATE_USER4","4096"},
		{"GUI_STATE_USER4_BIT","12"},
		{"GUI_STATE_USER3","8192"},
		{"GUI_STATE_USER3_BIT","13"},
		{"GUI_STATE_USER2","16384"},
		{"GUI_STATE_USER2_BIT","14"},
		{"GUI_STATE_USER1","32768"},
		{"GUI_STATE_USER1_BIT","15"},
		
		{"GUI_STATE_TRANSITION","-2147483648"},		// transitional state
		{"GUI_STATE_ALL_ON","2147483647"}			// all states turned on
	};
	
	public static final int	GUI_FIT_NONE                    = 0;
	public static final int	GUI_FIT_BACKGROUND               = 1;	//when resizing, scale bg to new size
	public static final int	GUI_FIT_TEXT_WIDTH               = 2;
	public static final int	GUI_FIT_TEXT_HEIGHT              = 4;
	/**
	 * The text width and height flags combined give 2|4 = 6.
	 */
	public static final int	GUI_FIT_TEXT 	        			= (GUI_FIT_TEXT_WIDTH|GUI_FIT_TEXT_HEIGHT);
	public static final int	GUI_FIT_CONTENT_WIDTH            = 8;
	public static final int	GUI_FIT_CONTENT_HEIGHT           = 16;
	/**
	 * The content width and height flags combined give 8|16 = 24.
	 */
	public static final int	GUI_FIT_CONTENT					= (GUI_FIT_CONTENT_WIDTH|GUI_FIT_CONTENT_HEIGHT);
	
	//alignment
	public static final int	GUI_LEFT                         = 0<<0;
	/**
	 * Horizontal alignment uses bits 0 and 1, and vertical alignment uses bits 2 and 3. GUI_LEFT
	 * and GUI_TOP are both 0, so they cannot be tested with &. Mask the value and compare the
	 * result with 0 instead.
	 */
	public static final int	GUI_RIGHT        	        	    = 1<<0;
	public static final int	GUI_HCENTER                       = 1<<1;
	/**
	 * 2|1 = 3, so HJUSTIFY sets both horizontal bits. A test like (align & GUI_RIGHT) != 0 is also
	 * true for justified alignment; compare the masked value for equality instead.
	 */
	public static final int	GUI_HJUSTIFY                      = GUI_HCENTER|GUI_RIGHT;	// justify text horizontally filling the rest of the line

	public static final int	GUI_TOP                          = 0<<2;
	public static final int	GUI_BOTTOM                       = 1<<2;
	/**
	 * 2<<2 = 8, and 4|8 = 12 fills the vertical mask.
	 */
	public static final int	GUI_VCENTER                       = 2<<2;

	//----------------------------------° drawing layers definition °----------------------------------------------------
	/**
	 * Normal layer - for all elements.
	 */
	public static final int 	GUI_LAYER_NORMAL				= 0;

	/**
	 * Layer drawn over the border.
	 */
	public static final int 	GUI_LAYER_OVER_BORDER				= 1;

	/**
	 * Layer drawn on top of the screen.
	 */
	public static final int 	GUI_LAYER_SCREEN_TOP				= 2;



	// the number of drawing layers
	public static final int 	_GUI_LAYER_COUNT				= 3;
	
	// bitmask used for element home property only to extract the horizontal part of it
	public static final int 	_GUI_ALIGN_MASK_HORIZONTAL		= GUI_RIGHT|GUI_HJUSTIFY;
	
	// bitmask used for element home property only to extract the vertical part of it
	public static final int 	_GUI_ALIGN_MASK_VERTICAL			= GUI_BOTTOM|GUI_VCENTER;

	//atomic states ------
	public static final int	GUI_STATE_ALL_OFF			=	0;

	/**
	 * GUI_STATE_VISIBLE_BIT is declared on the next line, but the qualified name GUIConst.X lets
	 * the compiler use it before its declaration. This works only while every _BIT stays a
	 * compile-time constant, because constants are folded in at compile time. VISIBLE is 1<<0 = 1,
	 * ENABLED 2, FOCUSED 4, up to MOVING 1<<6 = 64.
	 */
	public static final int	GUI_STATE_VISIBLE			=	1<<GUIConst.GUI_STATE_VISIBLE_BIT;
	public static final int	GUI_STATE_VISIBLE_BIT		=	0;
	public static final int	GUI_STATE_ENABLED			=	1<<GUIConst.GUI_STATE_ENABLED_BIT;
	public static final int	GUI_STATE_ENABLED_BIT		=	1;
	public static final int	GUI_STATE_FOCUSED			=	1<<GUIConst.GUI_STATE_FOCUSED_BIT;
	public static final int	GUI_STATE_FOCUSED_BIT		=	2;
	public static final int	GUI_STATE_ACTIVATED			=	1<<GUIConst.GUI_STATE_ACTIVATED_BIT;
	public static final int	GUI_STATE_ACTIVATED_BIT		=	3;
	public static final int	GUI_STATE_DRAGGED			=	1<<GUIConst.GUI_STATE_DRAGGED_BIT;
	public static final int	GUI_STATE_DRAGGED_BIT		=	4;
	public static final int	GUI_STATE_TOUCHED			=	1<<GUIConst.GUI_STATE_TOUCHED_BIT;
	public static final int	GUI_STATE_TOUCHED_BIT		=	5;
	public static final int	GUI_STATE_MOVING			=	1<<GUIConst.GUI_STATE_MOVING_BIT;
	public static final int	GUI_STATE_MOVING_BIT		=	6;

	/**
	 * The user states count down, from USER9 on bit 7 to USER1 on bit 15. Bits 16 to 30 are left
	 * unnamed.
	 */
	public static final int	GUI_STATE_USER9			=	1<<GUIConst.GUI_STATE_USER9_BIT;
	public static final int	GUI_STATE_USER9_BIT		=	7;
	public static final int	GUI_STATE_USER8			=	1<<GUIConst.GUI_STATE_USER8_BIT;
	public static final int	GUI_STATE_USER8_BIT		=	8;
	public static final int	GUI_STATE_USER7			=	1<<GUIConst.GUI_STATE_USER7_BIT;
	public static final int	GUI_STATE_USER7_BIT		=	9;
	public static final int	GUI_STATE_USER6			=	1<<GUIConst.GUI_STATE_USER6_BIT;
	public static final int	GUI_STATE_USER6_BIT		=	10;
	public static final int	GUI_STATE_USER5			=	1<<GUIConst.GUI_STATE_USER5_BIT;
	public static final int	GUI_STATE_USER5_BIT		=	11;
	public static final int	GUI_STATE_USER4			=	1<<GUIConst.GUI_STATE_USER4_BIT;
	public static final int	GUI_STATE_USER4_BIT		=	12;
	public static final int	GUI_STATE_USER3			=	1<<GUIConst.GUI_STATE_USER3_BIT;
	public static final int	GUI_STATE_USER3_BIT		=	13;
	public static final int	GUI_STATE_USER2			=	1<<GUIConst.GUI_STATE_USER2_BIT;
	public static final int	GUI_STATE_USER2_BIT		=	14;
	public static final int	GUI_STATE_USER1			=	1<<GUIConst.GUI_STATE_USER1_BIT;
	public static final int	GUI_STATE_USER1_BIT		=	15;


	//compound states ------
	public static final int	GUI_STATE_TRANSITION	=	1<<31;		//transitional state
	/**
	 * 0x7FFFFFFF sets bits 0 to 30 only. Forcing all states on therefore leaves
	 * GUI_STATE_TRANSITION (bit 31) cleared.
	 */
	public static final int	GUI_STATE_ALL_ON		=	0x7FFFFFFF;	//force all states on

	//spots
    public static final int	GUI_SPOT_UNKNOWN			=	0;
	public static final int	GUI_SPOT_SOFTLEFT			=	1;
	public static final int	GUI_SPOT_SOFTMIDDLE		    =	2;
	public static final int	GUI_SPOT_SOFTRIGHT			=	3;
    /**
     * CLOSE and OPEN are declared before CLICK and TOUCHING, but the values are still 4 to 7.
     * Declaration order does not matter; only the numbers do.
     */
    public static final int GUI_SPOT_CLOSE				=	6;
    public static final int GUI_SPOT_OPEN				=	7;
	public static final int	GUI_SPOT_CLICK				=	4;//keypad button pressed
    public static final int	GUI_SPOT_TOUCHING			=	5;//was touched - touch screens only

    public static final int	GUI_SPOT_KEY_UP				=	8;
	public static final int	GUI_SPOT_KEY_DOWN			=	9;
	public static final int	GUI_SPOT_KEY_LEFT			=	10;
	public static final int	GUI_SPOT_KEY_RIGHT			=	11;
	public static final int	GUI_SPOT_PAGEUP				=	13;
	public static final int	GUI_SPOT_PAGEDOWN			=	14;
	public static final int	GUI_SPOT_PAGELEFT			=	15;
	public static final int	GUI_SPOT_PAGERIGHT			=	16;

    public static final int GUI_SPOT_SCROLL			    =   12;
    public static final int GUI_SPOT_DRAG				=   17;
    public static final int GUI_SPOT_KEY_PRESS			=   18;
    public static final int GUI_SPOT_RESIZE			    =   19;
	// event should be raised when specified state of object has just changed to ON/OFF value
	public static final int	GUI_SPOT_STATE_CHANGED_ON	=	20;
	/**
	 * OFF sits 32 above ON, so 20+32 = 52. The "52" entry in GUI_SPOT_NAME_TO_INDEX must be
	 * changed with it.
	 */
	public static final int	GUI_SPOT_STATE_CHANGED_OFF	=	GUI_SPOT_STATE_CHANGED_ON+32;

	// spot range specific for slider objects:
	public static final int _GUI_SLIDER_SPOTS				=	256;
	// event should be raised slider's value has just been modified
	public static final int GUI_SPOT_SLIDER_VALUE_CHANGED	=	_GUI_SLIDER_SPOTS;

	// spot range specific for textbox objects:
	public static final int _GUI_TEXTBOX_SPOTS 				= 512;
	// event should be raised on Enter key of device pressed during the text editing
	public static final int GUI_SPOT_TEXTBOX_ENTER_PRESSED	= _GUI_TEXTBOX_SPOTS;
	// event should be raised on key of change language / character set has been pressed on device
	public static final int GUI_SPOT_TEXTBOX_LANG_PRESSED	= GUI_SPOT_TEXTBOX_ENTER_PRESSED+1;
	// event should be raised on key for change register / key for switch on capitalization on device pressed
	public static final int GUI_SPOT_TEXTBOX_REG_PRESSED	= GUI_SPOT_TEXTBOX_LANG_PRESSED+1;

	//this spot value starts the range that is considered by user using and being recieved by user implemented listeners
	public static final int	GUI_SPOT_USER				=	0x10000;
	
//Animation types
	public static final int 	GUI_ANIM_CORNER_LT				=	0;
	public static final int 	GUI_ANIM_CORNER_RT				=	1;
	public static final int 	GUI_ANIM_CORNER_LB			 	=	2;
	public static final int 	GUI_ANIM_CORNER_RB				=	3;
	public static final int 	GUI_ANIM_BAR_T					=	4;
	public static final int 	GUI_ANIM_BAR_B					=	5;
	public static final int 	GUI_ANIM_BAR_L					=	6;
	public static final int 	GUI_ANIM_BAR_R					=	7;
	public static final int 	GUI_ANIM_BACKGROUND				=	8;
	public static final int 	GUI_ANIM_WINDOWBACKGROUND		=	9;

	// animations specific for slider objects:
	public static final int 	GUI_ANIM_SLIDER_VALUE_BAR		=	GUIConst._GUI_SLIDER_ANIMATIONS;
	public static final int 	GUI_ANIM_SLIDER_DRAGGER			=	GUI_ANIM_SLIDER_VALUE_BAR+1;
	public static final int 	GUI_ANIM_SLIDER_MARKER			=	GUI_ANIM_SLIDER_DRAGGER+1;
	/**
	 * The slider animation range starts at 256, the same base as _GUI_SLIDER_SPOTS.
	 */
	public static final int 	_GUI_SLIDER_ANIMATIONS			=	256;
	
	// ANIMATIONS SPECIFIC FOR TEXTBOX OBJECT:
	public static final int 	GUI_ANIM_TEXTBOX_CURSOR			=	_GUI_TEXTBOX_SPOTS;
	/**
	 * The cursor animation id reuses the textbox spot base, 512. Animation ids and spot ids are
	 * separate number ranges, so equal values do not clash.
	 */
	public static final int 	_GUI_TEXTBOX_ANIMATIONS			=	GUI_ANIM_TEXTBOX_CURSOR;	
	//user animations
	public static final int 	GUI_ANIM_USER					= 0x10000;
	
	/**
	 * This lists every layer except GUI_LAYER_NORMAL, that is 1 and 2. A new layer added before
	 * _GUI_LAYER_COUNT needs a decision here too.
	 */
	public static final int OUT_OF_BOUNDS_LAYERS[] = {
		GUI_LAYER_OVER_BORDER, GUI_LAYER_SCREEN_TOP
	};
	
	/**
	 * Only the ten base animations, 0 to 9, have name rows. The slider, textbox and user ids have
	 * none. The values must stay in step with the GUI_ANIM_ constants above.
	 */
	public static final String GUI_ANIM_NAME_TO_INDEX[][]=
	{
		{"GUI_ANIM_CORNER_LT",	"0"},			//anim drawer rendering the page's corner image 
		{"GUI_ANIM_CORNER_RT",	"1"},			//anim drawer rendering the page's corner image 
		{"GUI_ANIM_CORNER_LB",	"2"},			//anim drawer rendering the page's corner image  
		{"GUI_ANIM_CORNER_RB",	"3"},			//anim drawer rendering the page's corner image 
		
		{"GUI_ANIM_BAR_T",	"4"}, 			//anim drawer rendering the page's bar between two corners
		{"GUI_ANIM_BAR_B",	"5"}, 			//anim drawer rendering the page's bar between two corners
		{"GUI_ANIM_BAR_L",	"6"}, 			//anim drawer rendering the page's bar between two corners
		{"GUI_ANIM_BAR_R",	"7"}, 			//anim drawer rendering the page's bar between two corners
		
		{"GUI_ANIM_BACKGROUND", "8"},  		//anim drawer rendering the control's background
		{"GUI_ANIM_WINDOWBACKGROUND", "9"}
	};
}
