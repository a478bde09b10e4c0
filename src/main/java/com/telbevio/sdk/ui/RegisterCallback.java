/*
 * Completes a RegisterForm sign-up request. On either outcome it dismisses the loading dialog,
 * then reports true with the email, or false with null, to the form's resultCallback.
 */
package com.telbevio.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.util.Pair;
import android.view.inputmethod.InputMethodManager;

import com.telbevio.sdk.ApiCallback;
import com.telbevio.sdk.ApiResponse;
import com.telbevio.sdk.ResourceHelper;

final class RegisterCallback implements ApiCallback {

    private RegisterForm form;
    private Dialog dialog;

    public RegisterCallback(RegisterForm form, Dialog dialog) {
        this.form = form;
        this.dialog = dialog;
    }

    @Override
    public final void onSuccess(ApiResponse response) {
        InputMethodManager imm = (InputMethodManager)form.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard using the form's window token before the dialog closes.
        imm.hideSoftInputFromWindow(form.getApplicationWindowToken(), 0);
        dialog.dismiss();
        if (form.resultCallback != null) {
            form.resultCallback.onResult(new Pair<>(true, form.email));
        }
    }

    @Override
    public final void onError(ApiResponse response) {
        dialog.dismiss();
        // The error dialog is built from the failed response and shown before the result callback
        // runs.
        ResourceHelper.createErrorDialog(form.getContext(), response).show();
        if (form.resultCallback != null) {
            form.resultCallback.onResult(new Pair<Boolean, String>(false, null));
        }
    }

}
