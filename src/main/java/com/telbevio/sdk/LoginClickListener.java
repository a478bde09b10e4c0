package com.telbevio.sdk;

import android.view.View;

import com.telbevio.sdk.fragment.TopMenuFragment;
import com.telbevio.sdk.ui.LoginForm;
import com.telbevio.sdk.ui.TopMenu;

/**
 * The login form's button sends the credentials; the top menu's login button opens the login
 * form (closing the register form), or closes it when it is open.
 */
public final class LoginClickListener implements View.OnClickListener {

    /**
     * Only one of form, menu and fragment is set. onClick checks them in that order.
     */
    private LoginForm form;
    private TopMenu menu;
    private TopMenuFragment fragment;

    public LoginClickListener(LoginForm form) {
        this.form = form;
    }

    public LoginClickListener(TopMenu menu) {
        this.menu = menu;
    }

    public LoginClickListener(TopMenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        if (form != null) {
            form.submitCredentials();
        } else if (menu != null) {
            // Toggle: an open login form is closed, and a closed one is reset to the login form.
            if (TopMenu.getLoginForm(menu).isShowing()) {
                menu.collapseLogin();
            } else {
                menu.resetFormsForLogin();
            }
        } else if (TopMenuFragment.getLoginForm(fragment).isShowing()) {
            fragment.hideLoginForm();
        } else {
            fragment.showForms();
        }
    }

}
