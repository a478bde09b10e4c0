/*
 * Closes the RegisterForm it was built with by calling its hide method when the button is clicked.
 */
package com.telbevio.sdk;

import android.view.View;

import com.telbevio.sdk.ui.RegisterForm;

/**
 * The register form's close button.
 */
public final class ExitButtonListener implements View.OnClickListener {

    private RegisterForm form;

    public ExitButtonListener(RegisterForm form) {
        this.form = form;
    }

    @Override
    public final void onClick(View v) {
        form.hide();
    }

}
