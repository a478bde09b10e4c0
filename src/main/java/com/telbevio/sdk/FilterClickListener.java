/*
 * Forwards a tap on the top menu's filter button to whichever target the listener was built with.
 * With a result callback, it calls that callback with null. With a top menu fragment, it calls
 * onFilterClick on the fragment's activity, but only if that activity is a BarActivity.
 */
package com.telbevio.sdk;

import android.content.Context;
import android.view.View;

import com.telbevio.sdk.activity.BarActivity;
import com.telbevio.sdk.fragment.TopMenuFragment;
import com.telbevio.sdk.ui.TopMenu;

/**
 * The top menu's filter button: tells the screen that the filter was asked for (the offers list
 * opens its filter).
 */
public final class FilterClickListener implements View.OnClickListener {

    private ResultCallback<Void> callback;
    private TopMenuFragment fragment;

    public FilterClickListener(TopMenu menu, ResultCallback<Void> callback) {
        this.callback = callback;
    }

    public FilterClickListener(TopMenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Each constructor sets only one of the two fields, so a null fragment selects the
        // callback path; a null callback makes the tap do nothing.
        if (fragment == null) {
            if (callback != null) {
                callback.onResult(null);
            }
        } else {
            Context context = TopMenuFragment.getActivityContext(fragment);
            // Any other kind of context ignores the tap.
            if (context instanceof BarActivity) {
                ((BarActivity) context).onFilterClick();
            }
        }
    }

}
