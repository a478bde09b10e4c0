/*
 * Click handler for the test screen that builds a flyer card in the cardContainer view of the
 * given activity and calls load on it.
 */
package com.telbevio.sdk.activity;

import android.view.View;

import com.telbevio.sdk.R;
import com.telbevio.sdk.TelbeVio;

final class LoadFlyerListener implements View.OnClickListener {

	private TestGameActivity activity;

    public LoadFlyerListener(final TestGameActivity activity) {
        super();

        this.activity = activity;
    }

	@Override
	public final void onClick(final View view) {
        TelbeVio.createFlyerCard(activity, R.id.cardContainer).load();
	}

}
