/*
 * On a tap, starts GetStartedActivity from the context of the activity that hosts the top menu
 * fragment.
 */
package com.telbevio.sdk;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.telbevio.sdk.activity.GetStartedActivity;
import com.telbevio.sdk.fragment.TopMenuFragment;

/**
 * The top menu fragment's get-started button opens the intro.
 */
public final class GetStartedClickListener implements View.OnClickListener {

    private TopMenuFragment fragment;

    public GetStartedClickListener(TopMenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // The context is looked up on each click, from the fragment's current activity, rather
        // than kept in a field.
        Context context = TopMenuFragment.getActivityContext(fragment);
        context.startActivity(new Intent(context, GetStartedActivity.class));
    }

}
