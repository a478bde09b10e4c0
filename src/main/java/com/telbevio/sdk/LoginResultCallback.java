package com.telbevio.sdk;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.telbevio.sdk.ui.LoginForm;

/**
 * Answer of logging in: closes the progress dialog and reports the outcome to the form's login
 * listener; a refusal is shown with the server's error first.
 */
public final class LoginResultCallback implements ApiCallback {

    private LoginForm form;
    private LoadingDialog dialog;

    public LoginResultCallback(LoginForm form, LoadingDialog dialog) {
        this.form = form;
        this.dialog = dialog;
    }

    @Override
    public final void onSuccess(ApiResponse response) {
        // Hides the keyboard before reporting success.
        InputMethodManager imm = (InputMethodManager) form.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(form.getApplicationWindowToken(), 0);
        // On both paths the dialog is dismissed before the listener is told.
        dialog.dismiss();
        report(true);
    }

    @Override
    public final void onError(ApiResponse response) {
        dialog.dismiss();
        // On a refusal, the server's error is shown before the listener receives false.
        ResourceHelper.createErrorDialog(form.getContext(), response).show();
        report(false);
    }

    private void report(boolean loggedIn) {
        // The listener is looked up when the answer arrives, not when the request starts. When no
        // listener is set, nobody is told.
        ResultCallback<Boolean> listener = LoginForm.getLoginListener(form);
        if (listener != null) {
            listener.onResult(loggedIn);
        }
    }

}
