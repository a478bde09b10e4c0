package com.telbevio.sdk;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telbevio.sdk.activity.TestGameActivity;

/**
 * Puts the three in-game bars on the test screen, in place of the ones of an earlier click: the
 * top and level bars at the top and bottom of the first card item, the bottom bar at the bottom
 * of the second.
 */
public final class FlyerSetupListener implements View.OnClickListener {

    private TestGameActivity activity;
    private RelativeLayout cardLayout1;
    private RelativeLayout cardLayout2;

    public FlyerSetupListener(TestGameActivity activity, RelativeLayout cardLayout1, RelativeLayout cardLayout2) {
        this.activity = activity;
        this.cardLayout1 = cardLayout1;
        this.cardLayout2 = cardLayout2;
    }

    @Override
    public final void onClick(View view) {
        // Bars of an earlier click go first, and the new ones are added after, so repeated clicks
        // never stack bars.
        cardLayout1.removeView(TestGameActivity.getLayoutOne(activity));
        cardLayout1.removeView(TestGameActivity.getLayoutThree(activity));
        cardLayout2.removeView(TestGameActivity.getLayoutTwo(activity));

        // New bars are made on every click and stored on the activity, so the next click can
        // remove them.
        TestGameActivity.setLayoutOne(activity, TelbeVio.createBar(activity, ZeeBarType.TOP));
        TestGameActivity.setLayoutTwo(activity, TelbeVio.createBar(activity, ZeeBarType.BOTTOM));
        TestGameActivity.setLayoutThree(activity, TelbeVio.createBar(activity, ZeeBarType.LEVEL));

        // The top bar and the level bar share the first card, pinned to opposite edges.
        cardLayout1.addView(TestGameActivity.getLayoutOne(activity), params(RelativeLayout.ALIGN_PARENT_TOP));
        cardLayout1.addView(TestGameActivity.getLayoutThree(activity), params(RelativeLayout.ALIGN_PARENT_BOTTOM));
        cardLayout2.addView(TestGameActivity.getLayoutTwo(activity), params(RelativeLayout.ALIGN_PARENT_BOTTOM));
    }

    /**
     * Full width and content height, pinned by the one RelativeLayout rule given; the LinearLayout
     * size constants are the ViewGroup ones.
     */
    private static RelativeLayout.LayoutParams params(int verb) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(verb);
        return params;
    }

}
