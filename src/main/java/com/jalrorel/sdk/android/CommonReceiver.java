/*
 * Saves the referrer string from install-referrer broadcasts in shared preferences so other code
 * can read it later. Both the preference file and the key are named by
 * AndroidUtils.REFERRER_PARAM; any other broadcast action is ignored.
 */
package com.jalrorel.sdk.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import javax.microedition.lcdui.AndroidUtils;

/**
 * Broadcast receiver for the install referrer.
 */
public class CommonReceiver extends BroadcastReceiver {
	private static String ACTION_FORTUMO_PAYMENT_STATUS_CHANGED = "mp.info.PAYMENT_STATUS_CHANGED";
	private static String ACTION_INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";

	/**
	 * ctor
	 */
	public CommonReceiver() {
			super();
	}

	/**
	 * is called when receiver gets a broadcast Intent.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// A null intent, or any action other than the install referrer, is ignored.
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		if (ACTION_INSTALL_REFERRER.equals(action)) {
			saveReferrer(context, intent);
		}
	}

	/**
	 * write referer to shared preferences
	 */
	private final void saveReferrer(Context context, Intent intent) {
		// Only a non-null referrer extra is stored, and commit writes it synchronously. Any
		// exception is logged and not thrown out of onReceive.
		try {
				String referrer = intent.getStringExtra("referrer");
				Log.i("HCSDK", "CommonReceiver saveReferrer='"+referrer+"'");
				if (referrer != null) {
					SharedPreferences prefs = context.getSharedPreferences(AndroidUtils.REFERRER_PARAM, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();

					editor.putString(AndroidUtils.REFERRER_PARAM, referrer);
					editor.commit();
				}
		}
		catch (Exception e) {
			Log.e("HCSDK", "CommonReceiver saveReferrer error: "+e);
			e.printStackTrace();
		}
		
	}
}
