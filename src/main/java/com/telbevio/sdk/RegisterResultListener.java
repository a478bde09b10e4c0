package com.telbevio.sdk;

import android.util.Pair;

import com.telbevio.sdk.ui.TopMenu;

/**
 * The top menu's register form listener: a successful registration closes the form; the result
 * (success and e-mail) goes on to the menu's owner.
 */
public final class RegisterResultListener implements ResultCallback<Pair<Boolean, String>> {

    private TopMenu menu;
    private ResultCallback<Pair<Boolean, String>> callback;

    public RegisterResultListener(TopMenu menu, ResultCallback<Pair<Boolean, String>> callback) {
        this.menu = menu;
        this.callback = callback;
    }

    @Override
    public final void onResult(Pair<Boolean, String> result) {
        // The form collapses only on success; a failure leaves it open.
        if (result != null && Boolean.TRUE.equals(result.first)) {
            menu.collapseRegister();
        }
        // The owner gets every result, failures and null included, after the form has collapsed.
        if (callback != null) {
            callback.onResult(result);
        }
    }

}
