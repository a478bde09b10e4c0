/*
 * Drives a modal dialog loaded from a layout resource, with a title, a message and up to three
 * buttons whose texts and result listeners come from the constructor. createRootWidget parses the
 * layout and fills rootWidgetIDs, which open, refresh and the size helpers use to look widgets up
 * by name, so it has to run before them. open fills the labels and shows each button only when its
 * text is non-null, while refresh re-applies the texts, toggles the message area and grows the
 * dialog through setupSize. Button clicks arrive as action types through processAction, and each
 * one closes the dialog before passing its listener a result code.
 */
package com.jalrorel.sdk.external.gui;

import com.jalrorel.sdk.OnResultListener;
import com.jalrorel.sdk.gui.Label;

import java.util.Hashtable;

abstract class DialogWidgetController  extends GUILibWidgetController {
	public DialogWidgetController(GUIController p_controller, int id,
			Label strTitle, Label strText, String strSubmitBtnText,
			OnResultListener submitObserver, String strCancelBtnText,
			OnResultListener cancelObserver, 
			int onBackButtonIndex)
	{
		// Delegates with no additional button; the null text and listener keep that button hidden
		// in open and ignored by onBackKey.
		this(p_controller, id, strTitle, strText, strSubmitBtnText, submitObserver, 
				strCancelBtnText, cancelObserver, null, null, onBackButtonIndex);
	}

	public DialogWidgetController(GUIController p_controller, int id,
			Label strTitle, Label strText, String strSubmitBtnText,
			OnResultListener submitObserver, String strCancelBtnText,
			OnResultListener cancelObserver, String strAdditionalBtnText,
			OnResultListener additionalObserver, int onBackButtonIndex)
	{
		super(p_controller);
		this.id = id;
		this.strTitle = strTitle;
		this.strText = strText;
		this.strSubmitBtnText = strSubmitBtnText;
		
		this.submitObserver = submitObserver;
		this.strCancelBtnText = strCancelBtnText;
		this.cancelObserver = cancelObserver;
		this.strAdditionalBtnText = strAdditionalBtnText;
		this.additionalObserver = additionalObserver;
		this.onBackButtonIndex = onBackButtonIndex;
		
		// Shifting right by one halves the screen size to get the centre, e.g. a 480x320 screen
		// anchors the dialog at (240, 160).
		setPosition(GUIController.screenWidth >> 1, GUIController.screenHeight >> 1,
				3);//N.B. important to align both sides
	}
	
	/**
	 * Uses the root widget's current bounds as the positioning rectangle, so they follow whatever
	 * setupSize or setupRootWidgetBounds last applied.
	 */
	protected void getPositionBounds(GUIRect rect) {
		getRootWidget().getBounds(rect);
	}

	@Override
	public boolean isFullScreen() {
		return fullscreen;
	}


	@Override
	public void open(boolean p_animated) {
		super.open(p_animated);
		//init labels
		GUIWidget mainLayout = getRootWidget();
		GUILayout wgt = (GUILayout)getWidget(mainLayout, rootWidgetIDs, "mainLayout");
		// Border padding is one sixty-fourth of the screen width, e.g. 480 >> 6 gives 7 pixels.
		int pad = GUIController.screenWidth >> 6;
		setWidgetBorders(wgt, pad);
		
		titleLabelWidget = getWidget(mainLayout, rootWidgetIDs, "titleLabel");
		messageLabelWidget = getWidget(mainLayout, rootWidgetIDs, "messageLabel");
		// A null Label leaves the text null here, whereas refresh later substitutes an empty
		// string for a missing title.
		titleLabelWidget.setText((strTitle == null ? null : strTitle.text));
		messageLabelWidget.setText((strText == null ? null : strText.text));
		
		setWidgetHeightByFontHeight(messageLabelWidget, LABEL_SCALE_HEIGHT);


		//show ok button
		boolean okBtnVisible = strSubmitBtnText != null;
		// A null button text clears the caption to an empty string and hides the button, so no
		// stale caption remains.
		getWidget(mainLayout, rootWidgetIDs, "okBtnText").setText(
				(strSubmitBtnText == null ? "" : strSubmitBtnText));
		getWidget(mainLayout, rootWidgetIDs, "okBtn").setVisible(okBtnVisible);

		//show cancel button
		boolean cancelBtnVisible = strCancelBtnText != null;
		getWidget(mainLayout, rootWidgetIDs, "cancelBtnTxt").setText(
				(strCancelBtnText == null ? "" : strCancelBtnText));
		getWidget(mainLayout, rootWidgetIDs, "cancelBtn").setVisible(cancelBtnVisible);
		
		//additional
		if (rootWidgetIDs.containsKey("additionalBtn")) {
		// The additional button is optional in the layout, so it is only touched when the parsed
		// layout defines it.
		boolean additionalBtnVisible = strAdditionalBtnText != null;
		getWidget(mainLayout, rootWidgetIDs, "additionalBtnTxt").setText(
				(strAdditionalBtnText == null ? "" : strAdditionalBtnText));
		getWidget(mainLayout, rootWidgetIDs, "additionalBtn").setVisible(additionalBtnVisible);
		}

		// The layout pass runs after every text and visibility has been set, so it sees the final
		// set of buttons.
		mainLayout.process();
		mainLayout.refresh();
	}

	public void close() {
		// The label references are dropped before the base close; refresh dereferences them, so it
		// may only run while the dialog is open.
		titleLabelWidget = null;
		messageLabelWidget = null;
		super.close();
	}

	public synchronized void refresh() {
		String s = (strTitle != null && strTitle.text != null) ? strTitle.text : "";
		titleLabelWidget.setText(s);
		
		if (strText != null && strText.text != null) {
			messageLabelWidget.setText(strText.text);
			// Layouts with a messageSizer show or hide that wrapper, otherwise the label itself is
			// toggled, so the message area disappears when there is no text.
			if (rootWidgetIDs.containsKey("messageSizer")) 
				getWidget(getRootWidget(), rootWidgetIDs, "messageSizer").setVisible(true);
			else if (rootWidgetIDs.containsKey("messageLabel"))
				getWidget(getRootWidget(), rootWidgetIDs, "messageLabel").setVisible(true);
			// getText may return null, hence the check before new lines are turned into breaks.
			GUIText mlText = messageLabelWidget.getText();
			if (mlText != null) {
				mlText.setNewLineAsBR(true);
			}
		} else {
			messageLabelWidget.setText("");
			if (rootWidgetIDs.containsKey("messageSizer")) 
				getWidget(getRootWidget(), rootWidgetIDs, "messageSizer").setVisible(false);
			else if (rootWidgetIDs.containsKey("messageLabel"))
				getWidget(getRootWidget(), rootWidgetIDs, "messageLabel").setVisible(false);
		}
		
		// Sizing runs after the texts are set, because setupSize measures the laid-out content to
		// decide how far the dialog grows.
		setupSize();
		
		GUIEngine.getGUIEngine().process();
		super.refresh();
	}

	/**
	 * Starts at a third of the usable width, with height equal to that width divided by 1.618, and
	 * grows by a sixth of it per step, clamped to the maximum. With a 480x320 screen from both
	 * sources: wOffpad 3, maximum 457x297, step 76x46, sizes 152x93, 228x139, 304x185, 380x231,
	 * 456x277, then 457x297 twice; the repeat ends the loop even if the content still overflows.
	 */
	protected void setupSize() {
		int wOffpad = Math.min(GUIEngine.getGUIEngine().getScreenHeight(),
					GUIEngine.getGUIEngine().getScreenWidth()) / 100;	
		int maxWidth = GUIController.screenWidth - 20 - wOffpad;
		int maxHeight = GUIController.screenHeight - 20 - wOffpad;
		
		int iterWidth = maxWidth / 6;
		int iterHeight = (int) ((float) iterWidth / 1.618f);
		
		int width = maxWidth / 3;
		int height = (int) ((float) width / 1.618f);
		
		GUIWidget rootWidget = getRootWidget();
		GUIRect bounds = new GUIRect();
		int prevWidth = 0;
		int prevHeight = 0;
		boolean scrolling;
		// grow the dialog until its content fits or the size stops changing
		while (true) {
			bounds.size.set(Math.min(width, maxWidth), Math.min(height, maxHeight));
			rootWidget.setMinSize(bounds.size);
			rootWidget.setBounds(bounds);
			// The layout is recomputed at each candidate size before needScrolling judges whether
			// the content overflows.
			rootWidget.process();
			rootWidget.refresh();
			rootWidget.relayoutChildren();
			scrolling = needScrolling();
			if (!scrolling 
			|| (bounds.size.width == prevWidth && bounds.size.height == prevHeight))
				break;
			prevWidth = bounds.size.width;
			prevHeight = bounds.size.height;
			width += iterWidth;
			height += iterHeight;
		}
		
		// The final pass decides scrolling, so a dialog clamped at its maximum size still scrolls
		// its content.
		enableScrolling(scrolling);
		GUISize sz = new GUISize();
		GUIRect rct = new GUIRect();
		rootWidget.getSize(sz);
		rootWidget.getBounds(rct);
	}
	
	/**
	 * Treats the content as overflowing when the scroller panel reports a drag target;
	 * scrollerPanel must exist in the layout, since it is used without a null check.
	 */
	protected boolean needScrolling() {
		GUIWidget wgt = getRootWidget().findChildByVarName("scrollerPanel", true); 
		return wgt.findDragTarget(false) != null;
	}
	
	public GUIWidget createRootWidget() {

		// Maps the handler names used in the layout file to the action types that processAction
		// dispatches.
		Hashtable resolvers = new Hashtable();
		resolvers.put("OnOkBtnClick", new GUILoader.GUIEventParams(ACTION_OK_BTN_CLICK));
		resolvers.put("OnCancelBtnClick", new GUILoader.GUIEventParams(ACTION_CANCEL_BTN_CLICK));
		resolvers.put("OnAdditionalBtnClick", new GUILoader.GUIEventParams(ACTION_ADDITIONAL_BTN_CLICK));

		GUIController c = controllerWeakPtr();
		GUIImageManagerHash imageManagerHash = c.getGUIImageManagerHash();
		GUIFontHash fontHash = c.getGUIFontHash();

		GUILoader loader = GUILoader.getLoader(Config.getGUIResPath("/gui/dialogPanel.wxs"));
		GUIWidget mainLayout = loader.parse(resolvers, fontHash, imageManagerHash);
		// The widget ids from this parse back every later name lookup in open, refresh and the
		// size helpers.
		rootWidgetIDs = loader.getWidgetIDs();
		GUIWidget scroller = this.getWidget(mainLayout, rootWidgetIDs, "scrollerPanel");
		scroller.setVisible(false);
		return mainLayout;
	}

	/**
	 * Action ids start at 0x10000, and ACTION_LAST equals the additional-button id, the highest
	 * one defined here.
	 */
	protected static final int ACTION_BASE = 0x10000;
	protected static final int ACTION_OK_BTN_CLICK = ACTION_BASE + 1;
	protected static final int ACTION_CANCEL_BTN_CLICK = ACTION_BASE + 2;
	protected static final int ACTION_ADDITIONAL_BTN_CLICK = ACTION_BASE + 3;
	protected static final int ACTION_LAST = ACTION_ADDITIONAL_BTN_CLICK;

	public void processAction(GUIAction p_action)
	{
		// Any other action type is ignored.
		switch(p_action.getType()) {
		case ACTION_OK_BTN_CLICK:
			onOkBtnClick();
			break;
		case ACTION_CANCEL_BTN_CLICK:
			onCancelBtnClick();
			break;
		case ACTION_ADDITIONAL_BTN_CLICK:
			onAdditionalBtnClick();
			break;
		}
	}

	/**
	 * Closes first, then reports 0; cancel reports 1 and additional reports 2, the same numbering
	 * onBackButtonIndex uses. A null listener means the click only closes the dialog.
	 */
	public void onOkBtnClick() {
		close();
		if (submitObserver != null) {
			submitObserver.onResult(new Integer(0));
		}
	}

	public void onCancelBtnClick() {
		close();
		if (cancelObserver != null) {
			cancelObserver.onResult(new Integer(1));
		}
	}

	public void onAdditionalBtnClick() {
		close();
		if (additionalObserver != null) {
			additionalObserver.onResult(new Integer(2));
		}
	}

	/**
	 * Does nothing when the image manager has no white_to_gray animation (id -1). Otherwise the
	 * scroller gets top and bottom margins equal to the animation height when scrolling and zero
	 * when not, and state flag 32768 is set to the opposite of flag.
	 */
	public void enableScrolling(boolean flag) {
		GUIController c = controllerWeakPtr();
		ImageManager imageManager = c.getGUIImageManager();
		int animIDd = imageManager.getAnimationId("white_to_gray");
		
		if (animIDd != -1) {
			final GUIWidget wgt = getWidget(getRootWidget(), getRootWidgetIds(), "scrollerPanel");
			Animation anim = imageManager.getAnimation(animIDd);
			// scroll margin sized to the animation height when scrolling
			GUISize sz = new GUISize(0, flag ? anim.getHeight() : 0);

			wgt.setLeftTopScrollMargin(sz);
			wgt.setRightBottomScrollMargin(sz);
			wgt.updateScrollArea();

			wgt.setState(32768, !flag);
			// When scrolling, the view starts at the top margin.
			if (flag) {
				wgt.scrollToTopMargin();
				wgt.scrollPositionToTarget();
			}
		}
	}
	
	/**
	 * Sizes the root to half the longer screen side, capped at the screen width, with the height
	 * equal to that width divided by 1.618, and centres it. For 480x320 this gives wd 240, hi 148,
	 * position (120, 86) and buttons at least 60 wide; for 200x480 wd is capped at 200.
	 */
	public void setupRootWidgetBounds() {
		final int secondSide = GUIController.screenWidth > GUIController.screenHeight 
				? GUIController.screenWidth : GUIController.screenHeight;
		int wd = secondSide >> 1; 
		if (wd > GUIController.screenWidth) {
			wd = GUIController.screenWidth;
		}
		int hi = (int) ( (float) wd / 1.618f);
		GUIWidget rootWidget = getRootWidget();
		rootWidget.setMinSize(new GUISize(wd, hi));
		rootWidget.setPosition(new GUIPoint(
				(GUIController.screenWidth - wd) >> 1, 
				(GUIController.screenHeight - hi) >> 1
		));
		GUIWidget okBtn = getWidget(rootWidget, rootWidgetIDs, "okBtn");
		okBtn.relayoutChildren(true, true);
		okBtn.setFitBackground(false);
		int newWd = wd >> 2;
		// Each button keeps its own minimum height and gets a quarter of the dialog width as its
		// minimum width.
		okBtn.setMinSize(new GUISize(newWd, okBtn.getMinSize().height));
		GUIWidget cancelBtn = getWidget(rootWidget, rootWidgetIDs, "cancelBtn");
		cancelBtn.relayoutChildren(true, true);
		cancelBtn.setFitBackground(false);
		cancelBtn.setMinSize(new GUISize(newWd, cancelBtn.getMinSize().height));
	}
	
	/**
	 * Measures only contentContainer at its current size, so the value reflects the last layout
	 * pass.
	 */
	protected int calculateContentHeight() {
		int resultHeight = 0;
		GUIWidget rootWidget = getRootWidget();
		GUISize sz = new GUISize();
		final GUIWidget wVisibleMessage 
			= getWidget(rootWidget, getRootWidgetIds(), "contentContainer");
		
		wVisibleMessage.getSize(sz);
		resultHeight += sz.height;
		
		return resultHeight;
	}

	/**
	 * Adds up the heights of the dialog's fixed parts: the title placeholder, the message sizer
	 * only while it is visible, the button panel and the bottom border; each getSize call
	 * overwrites sz before it is added.
	 */
	protected int calculateEmptyWidgetHeight() {		
		int emptyWidgetHeight = 0;
		final GUIWidget rootWidget = getRootWidget();
		GUISize sz = new GUISize();
		// title height
		getWidget(rootWidget, getRootWidgetIds(), "titlePlaceholder").getSize(sz);
		emptyWidgetHeight += sz.height;
		// message height, if shown
		if ( getWidget(rootWidget, getRootWidgetIds(), "messageSizer").getVisible() ) {
			getWidget(rootWidget, getRootWidgetIds(), "messageSizer").getSize(sz);
			emptyWidgetHeight += sz.height;
		}		
		getWidget(rootWidget, getRootWidgetIds(), "buttonPanel").getSize(sz);
		emptyWidgetHeight += sz.height;
		// bottom border height
		getWidget(rootWidget, getRootWidgetIds(), "bottomBorderPanel").getSize(sz);
		emptyWidgetHeight += sz.height;
		return emptyWidgetHeight;
	}
	
	
	@Override
	public boolean isProcessKeyEvent(int keyCode, int type) {
		// While no close is scheduled, every event of type 7 is consumed here and only key code 1
		// acts on it; all other events go to the base class.
		if (scheduleClose != true && (type == 7)) {
			if (keyCode == 1) {
				onBackKey();
			}
			
			return true;
		}
		return super.isProcessKeyEvent(keyCode, type);
	}
	
	// back key presses the button at onBackButtonIndex: 0 ok, 1 cancel, 2 additional
	protected void onBackKey() {
		// Nothing happens when the chosen button has no text, which matches the buttons hidden in
		// open; an index other than 0, 1 or 2 also does nothing.
		if (onBackButtonIndex == 0) {
			if (strSubmitBtnText != null) {
				onOkBtnClick();
			}
		} else if (onBackButtonIndex == 1) {
			if (strCancelBtnText != null) {
				onCancelBtnClick();
			}
		} else if (onBackButtonIndex == 2) {
			if (strAdditionalBtnText != null) {
				onAdditionalBtnClick();
			}
		}
	}
	

	public boolean isModal() {
		return true;
	}
		
	private int id;

	protected Label strTitle;

	protected Label strText;

	protected String strSubmitBtnText;

	private OnResultListener submitObserver;

	protected String strCancelBtnText;

	private OnResultListener cancelObserver;
	
	protected String strAdditionalBtnText;

	private OnResultListener additionalObserver;
	
	/**
	 * Chooses which button the back key presses; see onBackKey.
	 */
	protected int onBackButtonIndex;

	protected boolean fullscreen = false;
    
	/**
	 * Scale passed to setWidgetHeightByFontHeight when the message label is sized in open.
	 */
	final float LABEL_SCALE_HEIGHT = 1.0f;

	protected GUIWidget titleLabelWidget;
	protected GUIWidget messageLabelWidget;
	
	/**
	 * Table of widget ids by name from the last createRootWidget parse; it is null until that
	 * call.
	 */
	protected Hashtable rootWidgetIDs;
	protected Hashtable getRootWidgetIds() {
		return rootWidgetIDs;
	}
}
