/*
 * On a click, finds the activity behind the action bar and, if it is a BarActivity whose top menu
 * has a login form, resets the menu's forms to show login.
 */
package com.telbevio.sdk;

import android.app.Activity;
import android.view.View;

import com.telbevio.sdk.activity.BarActivity;
import com.telbevio.sdk.ui.TopMenu;

/**
 * The guest's welcome text in the action bar opens the top menu's login form.
 */
public final class WelcomeClickListener implements View.OnClickListener {

    private ActionBarHelper actionBar;

    public WelcomeClickListener(ActionBarHelper actionBar) {
        this.actionBar = actionBar;
    }

    @Override
    public final void onClick(View v) {
        // The activity is found from the context the action bar's inflater is bound to.
        Activity activity = ResourceHelper.getActivity(actionBar.inflater.getContext());
        // Any other activity, or none, leaves the click without effect.
        if (activity instanceof BarActivity) {
            TopMenu menu = ((BarActivity) activity).topMenu;
            if (TopMenu.getLoginForm(menu) != null) {
                menu.resetFormsForLogin();
            }
        }
    }

}
