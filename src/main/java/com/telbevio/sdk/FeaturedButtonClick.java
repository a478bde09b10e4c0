/*
 * A click listener that starts FeaturedOffersActivity from the EntryActivity it holds, using an
 * explicit Intent.
 */
package com.telbevio.sdk;

import android.content.Intent;
import android.view.View;

import com.telbevio.sdk.activity.EntryActivity;
import com.telbevio.sdk.activity.FeaturedOffersActivity;

/**
 * The home screen's featured button opens the list of offers.
 */
public final class FeaturedButtonClick implements View.OnClickListener {

    private EntryActivity activity;

    public FeaturedButtonClick(EntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The activity serves as the Context for the Intent and starts the new screen on top of
        // itself.
        activity.startActivity(new Intent(activity, FeaturedOffersActivity.class));
    }

}
