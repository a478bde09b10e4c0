/*
 * Leaves the intro: starts the activity class that TelbeVio reports as the entry point using the
 * clicked view's context, then finishes GetStartedActivity so back does not return to it.
 */
package com.telbevio.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.telbevio.sdk.TelbeVio;

/**
 * On click listener for "Skip" button.
 *
 */
final class SkipClickListener implements View.OnClickListener
{
    private GetStartedActivity activity;

    SkipClickListener( GetStartedActivity activity ) {
        this.activity = activity;
    }

    @Override
    public final void onClick( View v ) {
        Context context = v.getContext();
        Intent intent = new Intent( context, TelbeVio.getEntryActivityClass() );
        context.startActivity( intent );
        // finish current activity
        activity.finish();
    }

}
