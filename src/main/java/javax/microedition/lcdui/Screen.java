/*
 * Wraps an Android Dialog as the base for MIDP-style screens. The dialog holds a scrolling
 * vertical content layout above a horizontal row of command buttons. Every change to the dialog
 * goes through action(). action() stores an action code and a parameter in the shared runAction
 * and runParam fields, posts the ScreenInternals runnable to the UI thread, and polls until run()
 * resets runAction to ACT_NONE. The constructor performs ACT_INIT before anything else, so the
 * views exist before any other call. Subclasses hook in through onInit() and, for their own action
 * codes, through onAction(); button clicks reach the command listener along with the Command
 * tagged on the button.
 */
package javax.microedition.lcdui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalrorel.sdk.android.AppCtrl;

public 		abstract   class   Screen        extends   Displayable
{
public 	static	final String[]	signatureCRC32	= new String[]{"","","",};
		
/**
 * Created on the UI thread during ACT_INIT; volatile so the thread waiting in action() sees the
 * instance written there when it polls isShowing().
 */
protected	volatile	Dialog		dialogScreen	= null;
protected	ScrollView				scrollView			= null;
/**
 * Root of the dialog: scrollView on top, then layoutScreenCommands. This object and
 * layoutScreenCommands also serve as the monitors for show/hide and add/remove.
 */
protected	LinearLayout	layoutScreenDialog	= null;
protected	LinearLayout	layoutScreenCommands= null;
/**
 * Content area inside scrollView; getWidth() and getHeight() report its size.
 */
protected	LinearLayout	layoutScreen		= null;
protected	ItemStateListener		itemStateListener	= null;

/**
 * Set in ACT_INIT only when showIcon is true and the window granted the left-icon feature; it is
 * applied after the dialog is shown.
 */
protected	Drawable			icon = null; 

// ------------------------------------------------------------------------------------------------------------------------------------
//	class Screen::ScreenInternals
// ------------------------------------------------------------------------------------------------------------------------------------
private	final class ScreenInternals extends Object implements Runnable, OnClickListener, DialogInterface.OnKeyListener
{
private	Screen	screen;
public	ScreenInternals(Screen screen)
{
	super();
	this.screen	= screen;
}

/**
 * Runs on the UI thread and performs the action held in runAction with runParam. The finally block
 * clears runAction even if the action throws, and that is what releases the caller looping in
 * action().
 */
public void run()
{
	try
	{
	switch(runAction)
	{
	// ----------------------------------------------------
	case ACT_INIT:
		{
		dialogScreen	=	new Dialog(AppCtrl.context);
		// For ACT_INIT, runParam is the two-element array built by the constructor: showIcon
		// first, then isLong.
		Boolean[] params = (Boolean[])runParam;
		Boolean showIcon = params[0];
		Boolean isLong = params[1];
		if(showIcon){
			try{
				PackageManager pm = AppCtrl.context.getPackageManager();	
				final PackageInfo appInfo = pm.getPackageInfo(AppCtrl.context.getPackageName(), 0);
				icon = appInfo.applicationInfo.loadIcon(pm);
				// requestWindowFeature has to precede setContentView, so it is tried here. If the
				// feature is refused, icon is cleared so ACT_SHOW does not apply it.
				if (icon != null && !dialogScreen.requestWindowFeature(Window.FEATURE_LEFT_ICON)){
					icon = null;
				}
			}catch(Throwable e){
				e.printStackTrace();
				}
		}
		
		// Lets a long title wrap onto several lines; if the title view is missing or of another
		// type, the failure is ignored.
		try
		{
			((TextView) dialogScreen.findViewById(android.R.id.title)).setSingleLine(false);
		}
		catch (Exception e) { }
		
		scrollView        	=	new ScrollView(AppCtrl.context);
		scrollView.setPadding(3, 3, 3, 3);
		layoutScreenDialog	=	new LinearLayout(AppCtrl.context);
		layoutScreenCommands=	new LinearLayout(AppCtrl.context);
		layoutScreen		=	new LinearLayout(AppCtrl.context);
		
		layoutScreen.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(layoutScreen, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		layoutScreenCommands.setOrientation(LinearLayout.HORIZONTAL);
		DisplayMetrics metr = new DisplayMetrics();
		AppCtrl.context.getWindowManager().getDefaultDisplay().getMetrics(metr);
		
		int scale = metr.widthPixels / 7;
		int w = scale;
		int h = scale;
		
		if (isLong) {
			w = (int)(0.66 * (double)metr.widthPixels);
			h = metr.heightPixels - 100;
		} else {
			if(metr.widthPixels >= 1024){
				w = (int) (scale * 1.5);
			}
			
			if(metr.heightPixels >= 1024){
				h = (int) (scale * 1.5);
			}
		}
		
		layoutScreenDialog.setLayoutParams                 (new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		layoutScreenDialog.setOrientation(LinearLayout.VERTICAL);
		// Minimum size is the screen minus a margin. On a 720x1280 display with isLong false,
		// scale is 102, w stays 102 and h becomes 153 (height is at least 1024), giving 618x1127.
		// With isLong true, w is 475 and h is 1180, giving 245x100.
		layoutScreenDialog.setMinimumWidth(metr.widthPixels - w);
		layoutScreenDialog.setMinimumHeight(metr.heightPixels - h);
		layoutScreenDialog.setPadding(2, 2, 2, 2);

		// Weight 1 gives the scroll view the spare height, so the command row that follows stays
		// below the content.
		layoutScreenDialog.addView						   (scrollView, 		   new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		layoutScreenDialog.addView						   (layoutScreenCommands, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		dialogScreen.setTitle(strTitle);
		dialogScreen.getWindow().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		// Not cancelable, so the back key does not dismiss the dialog; hiding goes through
		// ACT_HIDE.
		dialogScreen.setCancelable(false);
		
		dialogScreen.setOnKeyListener(this);	
		dialogScreen.setContentView(layoutScreenDialog);
		
		// Runs on the UI thread once the views exist, still inside the Screen constructor, so a
		// subclass's own field initializers have not run yet.
		onInit();
		}
		break;
	// ----------------------------------------------------
	case ACT_SHOW:
		dialogScreen.show();
		// The feature drawable is set after show(), once the window has been created.
		try {if(icon != null) dialogScreen.setFeatureDrawable(Window.FEATURE_LEFT_ICON, icon);} catch (Exception e){ e.printStackTrace(); }
		break;
	// ----------------------------------------------------
	case ACT_HIDE:
		dialogScreen.dismiss();
		break;
	// ----------------------------------------------------
	case ACT_SET_TITLE:
		dialogScreen.setTitle((String)runParam);
		break;
	// ----------------------------------------------------
	case ACT_ADD_COMMAND:
		{
		Command cmd		= (Command)runParam;
		Button  button	= new Button(AppCtrl.context);
		
		// The command priority is used as the insertion index. With two buttons present, priority
		// 1 inserts at index 1, after the first button; 0, a negative value, or anything above 2
		// appends at index 2.
		int addCmdIndex		= cmd.iPriority;

		if(
				addCmdIndex <= 0 ||
				addCmdIndex > layoutScreenCommands.getChildCount())
		{
			addCmdIndex = layoutScreenCommands.getChildCount();
		}
			
		button.setTag			(cmd);
		// The long label is preferred; the short label is used only when the long one is null.
		button.setText			(cmd.strLongLabel != null ? cmd.strLongLabel : cmd.strShortLabel);
		button.setOnClickListener(this);
		layoutScreenCommands.addView
					(
						button, 
						addCmdIndex,
						new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1)
					);
		}
		break;
	// ----------------------------------------------------
	case ACT_REMOVE_COMMAND:
		{
		Command cmd		= (Command)runParam;
		final int	cntChilds	= layoutScreenCommands.getChildCount	();

		for(int i = 0; i < cntChilds; i++)
		{
			// Matches by identity against the tag set in ACT_ADD_COMMAND. Only the first match is
			// removed, and the loop stops because indices shift after removeViewAt. If nothing
			// matches, the layout is unchanged.
			if(layoutScreenCommands.getChildAt(i).getTag() == cmd)
			{
				layoutScreenCommands.removeViewAt(i);
			
				break;
			}
		}
		}
		break;
	// ----------------------------------------------------
	default:
		// Any other code goes to the subclass hook. It still runs on the UI thread, and runAction
		// is still cleared by the finally block.
		onAction(runAction, runParam);
	}
	}
	finally
	{
		runAction	= ACT_NONE;
	}
}

// ----------------------------------------------------
public	void onClick(View v)
{
	// Only views tagged with a Command dispatch. Without a command listener the click is ignored.
	if(v != null && screen.commandListener != null && v.getTag() instanceof Command)
	{
		screen.commandListener.commandAction((Command)v.getTag(), screen);
	}
}

public	boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
{
	// Returning true consumes the search key; every other key returns false and gets default
	// handling.
	if(keyCode == KeyEvent.KEYCODE_SEARCH)
		return true;
	
	return false;
}
}
// ------------------------------------------------------------------------------------------------------------------------------------


private	ScreenInternals	screenInternals	= null;
	/**
	 * Handoff slot between action() and run(): nonzero means an action is pending on the UI
	 * thread.
	 */
	private	byte	runAction  = 0;
private	Object  	runParam   = null;
	
	private final static byte ACT_NONE 				= 0;
	private final static byte ACT_INIT 				= 1;
	private final static byte ACT_SHOW 				= 2;
	private final static byte ACT_HIDE 				= 3;
	private final static byte ACT_SET_TITLE 		= 4;
	private final static byte ACT_ADD_COMMAND 		= 5;
	private final static byte ACT_REMOVE_COMMAND 	= 6;
	
	// ------------------------------------------------------------------------------------------------------------------------------------
public	Screen(boolean showIcon, boolean isLong)
{
	super();
	screenInternals = new ScreenInternals(this);
	// Blocks until the dialog and layouts are built on the UI thread.
	action(ACT_INIT, new Boolean[] {showIcon, isLong});
}
// ------------------------------------------------------------------------------------------------------------------------------------
public	Screen()
{
	this(false, false);
}
// ------------------------------------------------------------------------------------------------------------------------------------
protected void onInit()
{
	
}
// ------------------------------------------------------------------------------------------------------------------------------------
public void setTitle(String title)
{
	super.setTitle       (title);
	// The title is stored in the Displayable first, then the visible dialog title is updated.
	action(ACT_SET_TITLE, title);

}
// ------------------------------------------------------------------------------------------------------------------------------------
protected void onSetCurrent()
{
	// The lock keeps two concurrent show/hide callers from overwriting runAction and runParam
	// while one is still waiting.
	synchronized(layoutScreenDialog)
	{
	action(ACT_SHOW, null);
	}
}
// ------------------------------------------------------------------------------------------------------------------------------------
protected void onUnsetCurrent()
{
	synchronized(layoutScreenDialog)
	{
	action(ACT_HIDE, null);
	}
}
// ------------------------------------------------------------------------------------------------------------------------------------
public	int getWidth()
{
	// Reads the laid-out size of the content layout, so it is 0 until Android has laid it out.
	return layoutScreen.getWidth();
}
// ------------------------------------------------------------------------------------------------------------------------------------
public	int getHeight()
{
	return layoutScreen.getHeight();
}
// ------------------------------------------------------------------------------------------------------------------------------------
public	boolean isShown()
{
	return dialogScreen.isShowing();
}
// ------------------------------------------------------------------------------------------------------------------------------------
public void addCommand(Command cmd)
{
	// Registers the command with the Displayable before creating its button. Add and remove are
	// serialized on the button row.
	synchronized(layoutScreenCommands)
	{
	super.addCommand (cmd);
	action(ACT_ADD_COMMAND, cmd);
	}
}
// ------------------------------------------------------------------------------------------------------------------------------------
public void removeCommand(Command cmd)
{
	synchronized(layoutScreenCommands)
	{
	super.removeCommand(cmd);
	action				(ACT_REMOVE_COMMAND, cmd);
	}
}
// ------------------------------------------------------------------------------------------------------------------------------------
// Runs the action on the UI thread and blocks until it has been processed
protected	final void action(byte action, Object param)
{
	// Written before posting, so run() picks up this action and parameter.
	runAction	= action;
	runParam	= param;
	
	AppCtrl.context.runOnUiThread(screenInternals);
	
	Thread.yield();
	
	// The calling thread polls every 5 ms until run() has finished.
	while(runAction != ACT_NONE)
	{
		SystemClock.sleep(5);
	}
	
	// show() and dismiss() take effect asynchronously, so for these two actions the caller also
	// waits, polling every 10 ms, until isShowing() reaches the expected state.
	if(action == ACT_SHOW)
	{
		while(!dialogScreen.isShowing())
		{
			SystemClock.sleep(10);
		}
	}
	else if(action == ACT_HIDE)
	{
		while(dialogScreen.isShowing())
		{
			SystemClock.sleep(10);
		}
	}
}

/**
 * Hook for subclass-defined action codes; it does nothing by default.
 */
protected void onAction(byte action, Object param)
{
}
}
