/*
 * Picasso callback for the custom coupon image. On error it shows a default image and on success
 * it reveals the view. Either way it dismisses the coupon's dialog when a handle was stored.
 */
package com.telbevio.sdk.ui;

import android.view.View;

import com.squareup.picasso.Callback;

final class CuponImageLoadCallback implements Callback {

    private CuponF coupon;

    CuponImageLoadCallback(CuponF coupon) {
        this.coupon = coupon;
    }

    @Override
    public final void onError() {
        coupon.customImageView.showDefaultImage();
        dismissDialog();
    }

    @Override
    public final void onSuccess() {
        coupon.customImageView.setVisibility(View.VISIBLE);
        dismissDialog();
    }

    private void dismissDialog() {
        if (coupon.dialogHandle != null) {
            coupon.dialogHandle.dismissDialog();
        }
    }

}
