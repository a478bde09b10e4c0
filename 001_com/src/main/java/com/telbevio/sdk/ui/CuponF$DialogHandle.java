package com.telbevio.sdk.ui;

import android.app.Dialog;

import com.telbevio.sdk.CuponCallback;

public class CuponF$DialogHandle {

    public final Dialog dialog;

    public CuponF$DialogHandle(final CuponCallback cuponCallback, final Dialog dialog) {
        this.dialog = dialog;
    }

    public void dismissDialog() {
        dialog.dismiss();
    }

}
