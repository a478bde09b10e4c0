package com.telbevio.sdk;

import com.telbevio.sdk.activity.BarActivity;

/**
 * After a login from the top menu, the screen's action bar and top menu are rebuilt for the
 * logged-in user and its content is loaded again.
 */
public final class LoginClickHandler implements ResultCallback<Void> {

    private BarActivity activity;

    public LoginClickHandler(BarActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(Void result) {
        activity.refreshActionBar();
        activity.onRefresh();
    }

}
