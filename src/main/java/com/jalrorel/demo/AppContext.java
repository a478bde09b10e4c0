package com.jalrorel.demo;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**
 * Base of the demo module's screens. The screens share the host activity and one MessageDialog,
 * the host; dialog buttons reach the screen now showing (currentDialog) through keyPressed.
 */
abstract class AppContext {
	/** The host Activity. */
	static Object activity;
	/** The MessageDialog through which the host's dialogs are asked for (act ids 2 and 3). */
	static Object dialogManager;
	/** Current language code. */
	static String language;
	/** The screen now showing. */
	static Object currentDialog;
	/** Set while a dialog button is being handled. */
	static boolean closingDialog;

	/** The MessageDialog this screen shows itself in. */
	Object host;
	/** Purchase result the host reported, polled while a check waits. */
	volatile String pendingResult;
	boolean busy;
	/** Parameters the screen was started with; parameter 0 is the request key. */
	String[] parameters;

	void keyPressed(int key) {
	}

	void loadTexts() {
	}

	void showPrompt() {
	}

	/**
	 * Screens that do not override this count as finished.
	 */
	boolean isFinished() {
		return true;
	}

	/**
	 * The module's texts are kept encoded and are not decoded: the text is returned as it is.
	 */
	static String decodeText(String text) {
		return text;
	}

	/** Default button label: slot 0 positive, slot 1 negative. */
	static String getButtonLabel(int slot) {
		// Any slot other than 0 gets the cancel label.
		return ((Context) activity).getString(slot == 0 ? android.R.string.ok : android.R.string.cancel);
	}

	/** A button of the dialog was pressed: the screen it belongs to gets it as a key. */
	static void dialogButtonPressed(Object dialog, int button) {
		// A dialog that is not a screen, or null, drops the button.
		if (dialog instanceof AppContext)
			((AppContext) dialog).keyPressed(button);
	}

	/** The dialog's extra action names a method of the host activity, which is called. */
	static void handleExtra(String extra) {
		((MessageDialog) dialogManager).callActivity(extra);
	}

	/** The dialog closed with button -1 or -2, which goes to the screen now showing. */
	static void closeDialog(int button) {
		dialogButtonPressed(currentDialog, button);
	}

	String getParameter(int index) {
		// Only the upper bound is checked; index must not be negative.
		return parameters != null && index < parameters.length ? parameters[index] : null;
	}

	/**
	 * The tree holds no channel for these requests (no address, number or receiver), so none is
	 * sent.
	 */
	void sendRequest(String key, boolean wait) {
	}

	/** No request channel exists (see sendRequest), so there is no answer: null. */
	String getResponse(String key) {
		return null;
	}

	/** Stores a value in the module's private storage, one file per slot. */
	void saveValue(int slot, long value) {
		try {
			// writeLong gives eight big-endian bytes; slot 3 goes to the record "DMO_VAL3".
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			new DataOutputStream(baos).writeLong(value);
			Util.saveData("DMO_VAL" + slot, baos.toByteArray(), true);
		} catch (Exception e) {
			// A failed save is only printed; the caller is not told.
			e.printStackTrace();
		}
	}

	void setSoftKey(int button, boolean enabled) {
		((MessageDialog) host).setButtonEnabled(button, enabled);
	}

	/** Shows text in the dialog; with keepImage the image now shown stays beside it. */
	void showText(boolean keepImage, String text) {
		Object image = null;
		// An image source wins over a still image when both exist.
		if (keepImage)
			image = MessageDialog.getImageSource() != null ? MessageDialog.getImageSource() : MessageDialog.getImage();
		((MessageDialog) host).show(image, text);
	}

	void showMessage(String text) {
		((MessageDialog) host).setText(text);
	}
}
