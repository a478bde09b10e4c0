package com.telbevio.sdk;

import com.telbevio.sdk.activity.EntryActivity;
import com.telbevio.sdk.ui.TopMenu;

/**
 * Opens the top menu's register form of the home screen (started with the extra "showRegister").
 */
public final class RegisterDelayedTask implements Runnable {

    private EntryActivity activity;

    public RegisterDelayedTask(EntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // the forms exist only in the guest view of the menu
        if (TopMenu.getRegisterForm(activity.topMenu) != null) {
            // Only reached in the guest view; in the logged-in view the task does nothing.
            activity.topMenu.resetFormsForRegister();
        }
    }

}
