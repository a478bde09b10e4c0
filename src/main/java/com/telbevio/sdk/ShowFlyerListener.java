package com.telbevio.sdk;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.telbevio.sdk.activity.TestGameActivity;

/**
 * Builds a flyer card in the cardContainer view and loads it in asynchronous mode; the test
 * screen gets message -100 when it is loaded and shows it (or logs that there is none).
 */
public final class ShowFlyerListener implements View.OnClickListener {

    private TestGameActivity activity;

    public ShowFlyerListener(TestGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The activity is the Handler's callback, so it handles -100 on this thread's looper, the
        // main one for a click.
        Message message = Message.obtain(new Handler(activity), -100);
        TelbeVio.createFlyerCard(activity, R.id.cardContainer).load(message);
    }

}
