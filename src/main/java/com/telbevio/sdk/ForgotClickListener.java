package com.telbevio.sdk;

import android.view.View;

import com.telbevio.sdk.ui.LoginForm;

/**
 * The login form's "forgot password" link asks the server to reset the password of the e-mail
 * typed in the form.
 */
public final class ForgotClickListener implements View.OnClickListener {

    private LoginForm form;

    public ForgotClickListener(LoginForm form) {
        this.form = form;
    }

    @Override
    public final void onClick(View v) {
        // Holds only the form; building and sending the reset request is left to LoginForm.
        LoginForm.requestPasswordReset(form);
    }

}
