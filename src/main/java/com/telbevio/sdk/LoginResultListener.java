package com.telbevio.sdk;

import com.telbevio.sdk.ui.TopMenu;

/**
 * The top menu's login form listener: after a successful login the form closes and the menu's
 * owner is told.
 */
public final class LoginResultListener implements ResultCallback<Boolean> {

    private TopMenu menu;
    private ResultCallback<Void> callback;

    public LoginResultListener(TopMenu menu, ResultCallback<Void> callback) {
        this.menu = menu;
        this.callback = callback;
    }

    @Override
    public final void onResult(Boolean loggedIn) {
        // Only a result of TRUE acts. False or null does nothing.
        if (Boolean.TRUE.equals(loggedIn)) {
            menu.collapseLogin();
            // The callback may be null, in which case only the form closes.
            if (callback != null) {
                callback.onResult(null);
            }
        }
    }

}
