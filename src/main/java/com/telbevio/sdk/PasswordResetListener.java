/*
 * Handles the answer to a password reset started from the login form: both outcomes close the
 * loading dialog first, then success shows the server's text and failure shows an error dialog in
 * the form's context.
 */
package com.telbevio.sdk;

import android.content.Context;

import com.telbevio.sdk.ui.LoginForm;

/**
 * Answer of a password reset: closes the progress dialog and shows the server's text, or its
 * error.
 */
public final class PasswordResetListener implements ApiCallback {

    private LoginForm form;
    private LoadingDialog dialog;

    public PasswordResetListener(LoginForm form, LoadingDialog dialog) {
        this.form = form;
        this.dialog = dialog;
    }

    @Override
    public final void onSuccess(ApiResponse response) {
        dialog.dismiss();
        Context context = form.getContext();
        String message = response.getMessage();
        // A null or empty message shows nothing, so a success without text passes silently.
        if (message != null && message.length() > 0) {
            ResourceHelper.showMessage(context, message);
        }
    }

    @Override
    public final void onError(ApiResponse response) {
        dialog.dismiss();
        // Failure uses a dialog rather than a toast, built from the response.
        ResourceHelper.createErrorDialog(form.getContext(), response).show();
    }

}
