package com.telbevio.sdk;

import android.view.View;

import com.telbevio.sdk.fragment.TopMenuFragment;
import com.telbevio.sdk.ui.Flyer;

/**
 * A logged-in user's redeem button on a flyer registers the user for the flyer's card (the server
 * knows the user by the session); the top menu fragment's register button opens or closes the
 * register form.
 */
public final class RegisterClickListener implements View.OnClickListener {

    private Flyer flyer;
    private TopMenuFragment fragment;

    public RegisterClickListener(Flyer flyer) {
        this.flyer = flyer;
    }

    public RegisterClickListener(TopMenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // The constructor used decides the branch: a flyer means the redeem button, otherwise the
        // fragment must be set.
        if (flyer != null) {
            // No name or e-mail is passed, since the server knows the logged-in user by the
            // session; an open form is closed below, a closed one opened.
            Flyer.registerCard(flyer, null, null);
        } else if (TopMenuFragment.getRegisterForm(fragment).isShowing()) {
            fragment.hideRegisterForm();
        } else {
            fragment.toggleForms();
        }
    }

}
