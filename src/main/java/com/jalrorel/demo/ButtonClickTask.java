/*
 * Handles a dialog button press on its own thread. It stops an animated dialog image and pauses
 * its image source, then either hands over the extra action for button -3, leaving the dialog
 * open, or closes the dialog with the button code.
 */
package com.jalrorel.demo;

import android.graphics.drawable.AnimationDrawable;

class ButtonClickTask extends Thread {

	private final MessageDialog dialog;
	private final int button;

	ButtonClickTask(MessageDialog dialog, int button) {
		super();
		this.dialog = dialog;
		this.button = button;
	}

	public void run() {
		try {
			int b = button;
			if ((MessageDialog.getImage() != null)
					&& (MessageDialog.getImage() instanceof AnimationDrawable))
				((AnimationDrawable) MessageDialog.getImage()).stop();
			if (MessageDialog.getImageSource() != null)
				MessageDialog.getImageSource().pause();
			if (b == -3) {
				AppContext.dialogButtonPressed(AppContext.currentDialog, -3);
				// the dialog stays open when an extra action is attached
				if (MessageDialog.getExtra() != null) {
					AppContext.handleExtra(MessageDialog.getExtra());
					return;
				}
				// Without an extra action, button -3 closes the dialog as button -1, and
				// closingDialog stays true until the finally block resets it.
				b = -1;
				AppContext.closingDialog = true;
			}
			// The neutral label and extra are cleared before closing, so the next dialog starts
			// without them.
			MessageDialog.setNeutralLabel(null);
			MessageDialog.setExtra(null);
			AppContext.closeDialog(b);
		} finally {
			AppContext.closingDialog = false;
		}
	}

}
