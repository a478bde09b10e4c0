/*
 * Test screen for flyer cards. onCreate loads the flyer layout and attaches a listener to each of
 * five buttons, passing this activity and, for setup, the two card item layouts. handleMessage
 * reacts to flyer result messages by logging a missing flyer or showing the delivered card. The
 * three layout fields are reached only through the public static accessors.
 */
package com.telbevio.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telbevio.sdk.FlyerSetupListener;
import com.telbevio.sdk.PromoSetupListener;
import com.telbevio.sdk.R;
import com.telbevio.sdk.ShowFlyerListener;
import com.telbevio.sdk.ui.FlyerCard;

public class TestGameActivity extends Activity implements Handler.Callback {

	private LinearLayout layoutOne;

	private LinearLayout layoutTwo;

	private LinearLayout layoutThree;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.flyer);

		final Button showBtn = (Button) findViewById(R.id.showBtn);
		showBtn.setOnClickListener(new ShowFlyerListener(this));

		final RelativeLayout cardLayout1 = (RelativeLayout) findViewById(R.id.cardItem1);
		final RelativeLayout cardLayout2 = (RelativeLayout) findViewById(R.id.cardItem2);

		final Button setupBtn = (Button) findViewById(R.id.setupBtn);
		setupBtn.setOnClickListener(new FlyerSetupListener(this, cardLayout1, cardLayout2));

		final Button loadBtn = (Button) findViewById(R.id.loadData);
		loadBtn.setOnClickListener(new LoadFlyerListener(this));

		final Button promoBtn = (Button) findViewById(R.id.promoBtn);
		promoBtn.setOnClickListener(new PromoFlyerListener(this));

		final Button promoTestBtn = (Button) findViewById(R.id.promoTestBtn);
		promoTestBtn.setOnClickListener(new PromoSetupListener(this));

		final Handler handler = new Handler(this);
	}

	@Override
	public boolean handleMessage(final Message message) {
		// Messages other than what -100 return false, so the Handler still passes them to its own
		// handleMessage.
		boolean result = false;

		// -100: flyer message; -3850: no flyer available; 0: flyer ready
		if(message.what == -100) {
             if(message.arg1 == -3850) {
                 Log.e("TestGameActivity", "No flyer available");
			 } else if(message.arg1 == 0) {
				// For result 0, the message object must be a FlyerCard, or the cast fails.
				FlyerCard card = (FlyerCard) message.obj;
				card.showFlyer();
             }


			// A -100 message counts as handled even when arg1 is neither code.
			result = true;
		}

		return result;
	}

	/**
	 * Static accessors let code outside the class read and replace the private layout fields for a
	 * given activity.
	 */
	public static LinearLayout getLayoutThree(TestGameActivity activity) {
		return activity.layoutThree;
	}

	public static void setLayoutThree(TestGameActivity activity, LinearLayout linearLayout) {
		activity.layoutThree = linearLayout;
	}

	public static LinearLayout getLayoutTwo(TestGameActivity activity) {
		return activity.layoutTwo;
	}

	public static void setLayoutTwo(TestGameActivity activity, LinearLayout linearLayout) {
		activity.layoutTwo = linearLayout;
	}

	public static LinearLayout getLayoutOne(TestGameActivity activity) {
		return activity.layoutOne;
	}

	public static void setLayoutOne(TestGameActivity activity, LinearLayout linearLayout) {
		activity.layoutOne = linearLayout;
	}
}
