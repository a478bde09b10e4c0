/*
 * Holds a dialog so the coupon image callback can dismiss it after the image loads or fails.
 */
package com.telbevio.sdk.ui;

import android.app.Dialog;

import com.telbevio.sdk.CuponCallback;

public class CuponDialogHandle {

    public final Dialog dialog;

    public CuponDialogHandle(final CuponCallback cuponCallback, final Dialog dialog) {
        this.dialog = dialog;
    }

    public void dismissDialog() {
        dialog.dismiss();
    }

}
