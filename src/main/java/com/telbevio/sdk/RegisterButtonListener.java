package com.telbevio.sdk;

import android.view.View;

import com.telbevio.sdk.ui.RegisterForm;

/**
 * The register form's button registers the e-mail typed in the form.
 */
public final class RegisterButtonListener implements View.OnClickListener {

    /**
     * The form given at construction is the one submitted; the listener keeps no state of its own.
     */
    private RegisterForm form;

    public RegisterButtonListener(RegisterForm form) {
        this.form = form;
    }

    @Override
    public final void onClick(View v) {
        RegisterForm.submit(form);
    }

}
