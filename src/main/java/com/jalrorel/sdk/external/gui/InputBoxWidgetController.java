/*
 * Runs a dialog that lets the user edit a list of TextInput values. open builds one item widget
 * per input from the inputBoxItem template and keeps inputBoxItems in the same index order as
 * inputs. A click on an item carries that index, and onInputBoxItemClick opens the native text
 * dialog on a worker thread; the result comes back through onReadStringClose, which stores and
 * validates it. submit checks every validator and, only if none reports an error, closes and hands
 * the inputs array to the observer, while cancel and the back key close and report null.
 */
package com.jalrorel.sdk.external.gui;

import com.jalrorel.sdk.OnResultListener;
import com.jalrorel.sdk.gui.Label;
import com.jalrorel.sdk.gui.TextInput;

import java.util.Hashtable;
import java.util.Vector;

class InputBoxWidgetController extends DialogWidgetController {

	protected static final int ACTION_BASE     = 65539;
	/**
	 * Evaluates to 65540, and ACTION_LAST to 65541, one past it; types 65537 and 65538 are matched
	 * directly in processAction.
	 */
	protected static final int ACTION_INPUT_BOX_ITEM_CLICK = ACTION_BASE + 1;
	
	protected static final int ACTION_LAST     = ACTION_INPUT_BOX_ITEM_CLICK + 1;
		
	private OnResultListener observer;
	private Object userData;
	private Hashtable inputBoxWidgetIds = null;
	private TextInput[] inputs;
	private Vector inputBoxItems = null;

	public InputBoxWidgetController(GUIController aController, int aGuiID, Label headerLabel, Label messageLabel, TextInput[] inputs, String okBtnTextIn, String cancelBtnTextIn, OnResultListener observer, Object userData) {
		super(aController, aGuiID, headerLabel, messageLabel, okBtnTextIn, null, cancelBtnTextIn, null, (cancelBtnTextIn == null ? -1 : 1));
		
		this.inputs=inputs;
		this.userData = userData;
		this.observer=observer;
	}

		
	public void open(boolean b) {
		super.open(b);
		GUIWidget root = getRootWidget();
		GUIWidget scrollerPanel = getWidget(root, this.getRootWidgetIds(), "scrollerPanel");
		scrollerPanel.setVisible(true);
		constructInputBoxItems();
		root.relayoutChildren();
		refresh();
	}
	
	
	protected void setupSize() {
		int screenSpan = Math.max(GUIController.screenWidth, GUIController.screenHeight);
		// Fullscreen is used when the larger screen side is at most 500: 480x320 gives 480 and
		// goes fullscreen, while 800x480 gives 800 and falls back to the parent's sizing.
		boolean must_fullscreen = (screenSpan <= 500);
		
		if (must_fullscreen) {
			
			GUIWidget root = getRootWidget();
			root.setSize(new GUISize(GUIController.screenWidth, GUIController.screenHeight));
			root.refresh();
			root.relayoutChildren();
			
			// The engine processes the new size before needScrolling is asked, so scrolling is
			// decided from the fullscreen layout.
			GUIEngine.getGUIEngine().process();
			enableScrolling(needScrolling());
			fullscreen = true;
		} else {
			super.setupSize();
		}		
	}
	
	
	// Events
	void onSubmitClick(){
		this.submit();
	}
	
	
	void onCancelClick() {
		this.cancel();
	}
	
	public void processAction(GUIAction action) {		
		// 65537 submits, 65538 cancels and the item-click type edits one field; any other type is
		// ignored.
		switch(action.getType()){
			case 65537:{
				onSubmitClick();
			}break;
		
			case 65538:{
				onCancelClick();
			}break;
		
			case ACTION_INPUT_BOX_ITEM_CLICK: {
				onInputBoxItemClick(action);
			} break;
			
			default:{
				
			}
		}
	}
	
	void constructInputBoxItems() {
		inputBoxItems = new Vector();

		GUIWidget root = getRootWidget();
		GUILayout contentContainer = (GUILayout) getWidget(root, this.getRootWidgetIds(), "contentContainer");

		GUIController controller = this.controllerWeakPtr();
		GUIImageManagerHash imageManager = controller.getGUIImageManagerHash();
		GUIFontHash fontHash = controller.getGUIFontHash();

		String inputBoxResourceName = "/gui/inputBoxItem.wxs";
		String guiInputBoxResPath = Config.getGUIResPath(inputBoxResourceName);
		GUILoader guiLoader = GUILoader.getLoader(guiInputBoxResPath);
		
		for (int i = 0; i < inputs.length; i++) {
			// construct box params
			Hashtable params = new Hashtable();
			// Each item's click event carries its loop index i as action data, which
			// onInputBoxItemClick uses to index both inputBoxItems and inputs.
			GUILoader.GUIEventParams clickEventParams = new GUILoader.GUIEventParams(ACTION_INPUT_BOX_ITEM_CLICK, i);
			params.put("OnInputBoxItemClick", clickEventParams);

			// parse template
			GUIWidget inputBoxWidget = guiLoader.parse(params, fontHash, imageManager);
			// IDs come from the first parse only and are reused for later items, since every item
			// is parsed from the same template.
			if (inputBoxWidgetIds == null) {
				inputBoxWidgetIds = guiLoader.getWidgetIDs();
			}

			GUIWidget label = getWidget(inputBoxWidget, inputBoxWidgetIds, "inputBoxLabel");
			label.setText(inputs[i].label);
			this.setWidgetHeightByFontHeight(label, 1.1f);

			GUIWidget inputBoxText = getWidget(inputBoxWidget, inputBoxWidgetIds, "inputBoxText");			
			// Hidden values show only their length, e.g. a six-character text displays as "6
			// CHARS"; a null hidden text leaves the widget text null.
			if(!inputs[i].hidden) {
				inputBoxText.setText(inputs[i].text);
			} else {
				// hidden inputs only show their length
				inputBoxText.setText(inputs[i].text==null ? null : Integer.toString(inputs[i].text.length()) + " CHARS");
			}
			
			GUIWidget errorLabel = getWidget(inputBoxWidget, inputBoxWidgetIds, "inputBoxError");
			errorLabel.setTextID("");
			errorLabel.setVisible(false);
			this.setWidgetHeightByFontHeight(errorLabel, 1.1f);
			
			contentContainer.addChild(inputBoxWidget, 6146, 3);
			
			GUIWidget inputBox = getWidget(inputBoxWidget, inputBoxWidgetIds, "inputBox");
			
			InputBoxItem ibi = new InputBoxItem(inputBox, inputBoxText, errorLabel, inputs[i]);
			inputBoxItems.addElement(ibi);
		}
	}
	
	/**
	 * Non-editable inputs are ignored. NativeInput blocks until its dialog closes, so it runs on a
	 * new thread, and onReadStringClose is then called on that worker thread.
	 */
	public void onInputBoxItemClick(GUIAction action) {
		int inputBoxIndex = action.getActionDataInt();

		InputBoxItem ibi = (InputBoxItem) inputBoxItems.elementAt(inputBoxIndex);

		final TextInput textInput = inputs[inputBoxIndex];
		if (!textInput.editable)
			return;	
		final InputBoxItem inputBoxItem = ibi;
		
		new Thread(new Runnable() {
			public void run() {
				final String lbl = textInput.label==null?"":textInput.label;
				final String val = textInput.text == null ? "" : textInput.text;
				
				NativeInput ni = new NativeInput();
				String txt = ni.getInpuText(val, lbl, textInput.maxSize, textInput.hidden);
				
				InputBoxWidgetController.this.onReadStringClose(txt, inputBoxItem);
			}
		}).start();
		Thread.yield();		
	}
	
	/**
	 * Keeps checking after the first failure so every error label is shown at once; it validates
	 * TextInput.text, which onReadStringClose keeps current.
	 */
	public void submit() {
		boolean allInputsValid = true;
		int size = inputBoxItems.size();
		String[] values = new String[size];
		for (int i = 0; i < size; i++) {
			InputBoxItem ibi = (InputBoxItem) inputBoxItems.elementAt(i);
			TextInput inputBox = ibi.getTextInput();
			if(inputBox.validator != null) {
				String errorMessage = inputBox.validator.validate(inputBox.text);
				if (errorMessage != null) {
					GUIWidget errorLabel = ibi.getErrorWidget();
					errorLabel.setText(errorMessage);
					errorLabel.setVisible(true);
					// A shown error label can grow the content, so the root is refreshed and
					// processed before scrolling is re-evaluated.
					GUIWidget root = getRootWidget();
					root.refresh();
					GUIEngine.getGUIEngine().process();
					this.enableScrolling(this.needScrolling());
					allInputsValid = false;
				}
			}
			values[i] = inputBox.text;
		}

		if (allInputsValid) {
			this.close();
			
			if (observer != null) {
				// The observer gets the same TextInput array passed to the constructor, holding
				// the edited texts.
				observer.onResult(this.inputs);
			}
		}
	}

	public void cancel() {
		this.close();
		
		if (observer != null) {
			observer.onResult(null);
		}
	}
	
	/**
	 * Stores the new text in the TextInput even when validation fails, so a later submit re-checks
	 * it. On success the shown text (or its length for hidden inputs) is updated and the error
	 * cleared; on failure the shown text stays as before, the error is displayed and the layout
	 * re-measured.
	 */
	public void onReadStringClose(String data, Object inputBoxData) {
		String newText = data;
		InputBoxItem ibi = (InputBoxItem) inputBoxData;
		
		TextInput inputBox = ibi.getTextInput();
		inputBox.text = newText;
		String errMsg = null;
		if(inputBox.validator != null) {
			errMsg = inputBox.validator.validate(inputBox.text);
		}
				
		GUIWidget errorLabel = ibi.getErrorWidget();
		if(errMsg == null) {
			GUIWidget inputBoxText = ibi.getInputWidgetText();
			if(!inputBox.hidden)
				inputBoxText.setText(newText);
			else 
				inputBoxText.setText(Integer.toString(newText.length()) + " CHARS");
			
			errorLabel.setTextID("");
			errorLabel.setVisible(false);
		} else {
			errorLabel.setVisible(true);
			errorLabel.setText(errMsg);
			GUIWidget root = getRootWidget();
			root.refresh();
			GUIEngine.getGUIEngine().process();
			this.enableScrolling(this.needScrolling());
		}
	}
	
	public void setupRootWidgetBounds() {
		GUIWidget rootWidget = getRootWidget();
		rootWidget.setPosition(new GUIPoint(0, 0));
		controllerWeakPtr();
		rootWidget.setSize(new GUISize(GUIController.screenWidth, GUIController.screenHeight));
	}
		
	/**
	 * Back acts as Cancel only when a cancel button text was given; otherwise it does nothing.
	 */
	protected void onBackKey() {
		if (strCancelBtnText != null) {
			onCancelClick();
		}
	}
	
	private static class InputBoxItem {
		private GUIWidget inputWidget;
		private GUIWidget inputWidgetText;
		private GUIWidget errorWidget;
		private TextInput textInput;
		
		public InputBoxItem(GUIWidget inputWidget, GUIWidget inputWidgetText, GUIWidget errorWidget, TextInput inputBox) {
			this.inputWidget = inputWidget;
			this.inputWidgetText = inputWidgetText;
			this.errorWidget = errorWidget;
			this.textInput = inputBox;
		}
		
		public GUIWidget getInputWidget() {
			return inputWidget;
		}
		
		public GUIWidget getInputWidgetText() {
			return inputWidgetText;
		}
		
		public GUIWidget getErrorWidget() {
			return errorWidget;
		}
		
		public TextInput getTextInput() {
			return textInput;
		}
	}
}
