/*
 * Holds the title, content, URL flag, size and close listener for a web view dialog, and decides
 * from the requested size whether the dialog counts as full screen. Building the root widget
 * returns null and actions are ignored, so that decision is the only behaviour this class has.
 */
package com.jalrorel.sdk.external.gui;

import com.jalrorel.sdk.OnResultListener;
import com.jalrorel.sdk.gui.Label;

class WebViewDialogWidgetController extends GUILibWidgetController
{
	private Label                       title;
	private String                      content;
	private boolean                     contentIsUrl;
	private int                         width, height;
	private OnResultListener            onCloseListener;
	private boolean 					bFullScreen = false; 

	public WebViewDialogWidgetController(GUIController controller, Label title, String content, boolean contentIsUrl, int width, int height, OnResultListener onCloseListener) 
	{
	    super( controller );
	    this.title = title;
	    this.content = content;
	    this.contentIsUrl = contentIsUrl;
	    this.width = width;
	    this.height = height;
	    this.onCloseListener = onCloseListener;
	    // Full screen when no size is given (0x0) or when both sides reach the screen size; on a
	    // 480x800 screen, 480x600 is not full screen but 480x800 is.
	    bFullScreen = (width == 0 && height == 0) || (width >= GUIController.screenWidth && height >= GUIController.screenHeight);
	}

	@Override
	protected GUIWidget createRootWidget()
	{
        return null;
	}

	@Override
	protected void processAction( GUIAction action )
	{
		
	    
	}

	@Override
	public boolean isFullScreen() {
		return bFullScreen;
	}
}
