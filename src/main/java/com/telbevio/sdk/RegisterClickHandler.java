package com.telbevio.sdk;

import android.util.Pair;

import com.telbevio.sdk.activity.BarActivity;

/**
 * After a successful registration from the top menu, the screen's action bar and top menu are
 * rebuilt for the new login state and its content is loaded again; a failure was already shown
 * by the form.
 */
public final class RegisterClickHandler implements ResultCallback<Pair<Boolean, String>> {

    private BarActivity activity;

    public RegisterClickHandler(BarActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(Pair<Boolean, String> result) {
        // Only an explicit TRUE counts as success; a null result, a null first or false leaves the
        // screen unchanged.
        if (result != null && Boolean.TRUE.equals(result.first)) {
            activity.refreshActionBar();
            activity.onRefresh();
        }
    }

}
