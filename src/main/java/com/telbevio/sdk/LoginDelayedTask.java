package com.telbevio.sdk;

import com.telbevio.sdk.activity.EntryActivity;
import com.telbevio.sdk.ui.TopMenu;

/**
 * Opens the top menu's login form of the home screen (started with the extra "showLogin").
 */
public final class LoginDelayedTask implements Runnable {

    private EntryActivity activity;

    public LoginDelayedTask(EntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // the forms exist only in the guest view of the menu
        if (TopMenu.getLoginForm(activity.topMenu) != null) {
            // Works like the top menu's login button: opens the login form and closes the register
            // form.
            activity.topMenu.resetFormsForLogin();
        }
    }

}
