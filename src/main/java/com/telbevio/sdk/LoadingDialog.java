package com.telbevio.sdk;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Progress indicator shown while a request runs; the request's callback dismisses it.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(context));
        // The dialog cannot be cancelled, so back does not close it. Every path of the request's
        // callback has to dismiss it.
        setCancelable(false);
    }

    /**
     * Creates the dialog and shows it at once.
     */
    public static LoadingDialog create(Context context) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.show();
        return dialog;
    }

    /**
     * Alias of create.
     */
    public static LoadingDialog show(Context context) {
        return create(context);
    }
}
