/*
 * Opens the licence agreement screen when the register form's terms link is tapped, starting it
 * from the form's own context.
 */
package com.telbevio.sdk;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.telbevio.sdk.activity.EulaActivity;
import com.telbevio.sdk.ui.RegisterForm;

/**
 * The "terms of use" link of the register form opens the EULA.
 */
public final class RegisterFormTermsClickListener implements View.OnClickListener {

    private RegisterForm form;

    public RegisterFormTermsClickListener(RegisterForm form) {
        this.form = form;
    }

    @Override
    public final void onClick(View v) {
        // The form supplies the context because the listener has none of its own, so the agreement
        // opens from the screen that shows the form.
        Context context = form.getContext();
        context.startActivity(new Intent(context, EulaActivity.class));
    }

}
