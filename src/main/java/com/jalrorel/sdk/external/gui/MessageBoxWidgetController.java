/*
 * Shows a message dialog centred on the screen and sized to its text. setupMessageSize searches
 * for a text width that gives roughly a 1.618:1 width-to-height box, then clamps the box to the
 * screen and turns on scrolling if the text does not fit.
 */
package com.jalrorel.sdk.external.gui;

import com.jalrorel.sdk.OnResultListener;
import com.jalrorel.sdk.gui.Label;

class MessageBoxWidgetController extends DialogWidgetController {
	
	public MessageBoxWidgetController(GUIController aController, int aGuiID, Label headerLabel, Label messageLabel, String msg,
					String okBtnText, String cancelBtnText,
					OnResultListener observer, Object userData, int msgAlign) {

		super(aController, aGuiID, headerLabel, messageLabel, msg,
				observer, okBtnText, observer, cancelBtnText, observer, msgAlign);
		
		// Half the screen size, e.g. 480x320 gives (240, 160).
		int hcenter = GUIController.screenWidth >> 1;
		int vcenter = GUIController.screenHeight >> 1;
		
		setPosition(hcenter, vcenter, 3);
	}
	
	public void open(boolean b) {
		super.open(b);
		GUIWidget contentContainer = getWidget(getRootWidget(), this.getRootWidgetIds(), "scrollerPanel");
		contentContainer.setVisible(true);
		refresh();
	}
		
	protected void setupMessageSize() {
		setupText();
	}
	
	private final void setupText(){
		GUIWidget root = getRootWidget();		
		int sbh = getWidget(getRootWidget(), rootWidgetIDs, "okBtn").getMinSize().height;
		
		// Vertical padding reserves three OK-button heights.
		int vpad = sbh * 3;
		int hpad = 6;
		int verticalPad = 5;
		int messageLabelMaxWidth = GUIController.screenWidth - 10;
		int messageLabelMaxHeight = GUIController.screenHeight - 10;
		int messageWidth = 0; //with padding
		int messageHeight = 0; //with padding
		int hmax = messageLabelMaxWidth - hpad;
		int hstep = hmax / 6;
		int h = hmax/3;
		String msg = (strText==null || strText.text==null || (strText.text.length()==0))?"":this.strText.text;
		GUIText text = messageLabelWidget.getText();
		text.setString(msg);
		int oldw = 0, oldh = 0;

		// With a 330-pixel-wide screen, hmax is 314, so h starts at 104 and grows by 52 each pass.
		// The loop stops when the height drops below width/1.618 plus 5, when the width passes the
		// limit, or when a pass changes neither size.
		do {
			messageWidth = hpad + text.getTextWidth(h);
			messageHeight = vpad + text.getTextHeight(h);
	
			/**
			 * golden section 1.618 = messageWidth / messageHeight 
			 */
			if(messageHeight < (int)(messageWidth / 1.618f) + verticalPad 
					|| messageWidth > messageLabelMaxWidth || (messageWidth == oldw && messageHeight == oldh)) {
				break;	
			}

			h += hstep;

			oldw = messageWidth;
			oldh = messageHeight;

		} while(true);
		
		enableScrolling(messageWidth > messageLabelMaxWidth
				|| messageHeight > messageLabelMaxHeight);
		
		GUIRect rootWidgetRect = new GUIRect(0, 0, Math.min(messageWidth, messageLabelMaxWidth),
				Math.min(messageHeight, messageLabelMaxHeight));
				
		root.setMinSize(rootWidgetRect.size);
		
		root.setBounds(rootWidgetRect);
		
		root.process();		
		root.refresh();
		root.relayoutChildren();
		
	}		
}
