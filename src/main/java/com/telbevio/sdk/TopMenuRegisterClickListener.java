package com.telbevio.sdk;

import android.view.View;

import com.telbevio.sdk.ui.TopMenu;

/**
 * The top menu's register button opens the register form (closing the login form), or closes it
 * when it is open.
 */
public final class TopMenuRegisterClickListener implements View.OnClickListener {

    private TopMenu menu;

    public TopMenuRegisterClickListener(TopMenu menu) {
        this.menu = menu;
    }

    @Override
    public final void onClick(View v) {
        // Toggle: a second tap closes the register form the first tap opened.
        if (TopMenu.getRegisterForm(menu).isShowing()) {
            menu.collapseRegister();
        } else {
            menu.resetFormsForRegister();
        }
    }

}
