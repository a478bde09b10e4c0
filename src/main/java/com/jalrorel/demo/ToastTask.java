/*
 * Shows its message as a long toast on the app's activity; the + "" makes a null message show as
 * the text null.
 */
package com.jalrorel.demo;

import android.app.Activity;
import android.widget.Toast;

final class ToastTask implements Runnable {

	private final String message;

	ToastTask(String message) {
		this.message = message;
	}

	public void run() {
		Toast.makeText((Activity) AppContext.activity, message + "", Toast.LENGTH_LONG)
				.show();
	}

}
