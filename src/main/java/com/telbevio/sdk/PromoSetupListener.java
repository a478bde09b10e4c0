package com.telbevio.sdk;

import android.view.View;

import com.telbevio.sdk.activity.TestGameActivity;

/**
 * Builds a flyer card in the second card item of the test screen (a container of the game's own
 * layout, in place of what it held) and shows its promo when clicked.
 */
public final class PromoSetupListener implements View.OnClickListener {

    private TestGameActivity activity;

    public PromoSetupListener(TestGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Each click creates a new card in cardItem2 and asks for its promo.
        TelbeVio.createFlyerCard(activity, R.id.cardItem2).showPromo();
    }

}
