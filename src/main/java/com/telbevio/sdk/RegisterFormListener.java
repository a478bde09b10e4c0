package com.telbevio.sdk;

import android.util.Pair;

import com.telbevio.sdk.fragment.TopMenuFragment;

/**
 * The top menu fragment's register form listener: after a successful registration the form
 * closes and the menu is rebuilt for the new login state.
 */
public final class RegisterFormListener implements ResultCallback<Pair<Boolean, String>> {

    private TopMenuFragment fragment;

    public RegisterFormListener(TopMenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResult(Pair<Boolean, String> result) {
        // Only an explicit TRUE is success; a null result or a failure leaves the form open and
        // the menu as it is.
        if (result != null && Boolean.TRUE.equals(result.first)) {
            fragment.hideRegisterForm();
            TopMenuFragment.resetMenu(fragment);
        }
    }

}
