package com.telbevio.sdk;

import com.telbevio.sdk.fragment.TopMenuFragment;

/**
 * The top menu fragment's login form listener: after a successful login the form closes and the
 * menu shows the logged-in view.
 */
public final class LoginFormListener implements ResultCallback<Boolean> {

    private TopMenuFragment fragment;

    public LoginFormListener(TopMenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResult(Boolean loggedIn) {
        // Boolean.TRUE.equals treats null as a failed login, so null and false do nothing.
        if (Boolean.TRUE.equals(loggedIn)) {
            fragment.hideLoginForm();
            // The form is closed before the menu is reset to the logged-in view.
            TopMenuFragment.resetMenu(fragment);
        }
    }

}
