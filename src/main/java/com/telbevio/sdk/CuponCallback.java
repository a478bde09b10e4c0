package com.telbevio.sdk;

import android.app.Dialog;
import android.content.Context;

import com.telbevio.sdk.fragment.SingleRewardFragment;
import com.telbevio.sdk.ui.CuponF;
import com.telbevio.sdk.ui.CuponDialogHandle;

/**
 * Shows the loaded coupon on the reward screen: with a promo URL, or a code and PIN, the full
 * coupon and its validity (refreshed by the fragment's message 10); a coupon with neither is shown
 * as its custom image, and the dialog closes once that image has loaded.
 */
public final class CuponCallback implements ApiCallback {

    private SingleRewardFragment fragment;
    private Dialog dialog;
    private Context context;

    public CuponCallback(SingleRewardFragment fragment, Dialog dialog, Context context) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public final void onSuccess(ApiResponse response) {
        CardResult coupon = (CardResult) response.getData();
        CuponF cupon = SingleRewardFragment.getCupon(fragment);
        // A promo coupon, or one with a code, gets the full coupon view. Any other coupon falls
        // back to its custom image.
        if (coupon.isPromo() || coupon.getCode() != null) {
            cupon.bindCouponData(coupon);
            // Promo takes precedence when a coupon has both a promo flag and a code.
            if (coupon.isPromo()) {
                cupon.setPromoValues(context, coupon);
            } else {
                cupon.setCodeAndPinValues(context, coupon);
            }
            // The expiry is handed over before message 10, so the countdown has it.
            SingleRewardFragment.setRewardSource(fragment, coupon.getValidUntil());
            SingleRewardFragment.getHandler(fragment).sendEmptyMessage(10);
            dialog.dismiss();
        } else {
            cupon.showCustomLayout();
            String imageUrl = coupon.getImageUrl();
            if (StringUtils.isValid(imageUrl)) {
                // The dialog stays open until CuponDialogHandle reports that the image has loaded.
                cupon.setCouponImageUrl(imageUrl, new CuponDialogHandle(this, dialog));
            } else {
                // Without a usable image URL there is nothing to wait for.
                dialog.dismiss();
            }
        }
    }

    @Override
    public final void onError(ApiResponse response) {
        // The dialog closes on failure too, before the toast.
        dialog.dismiss();
        ResourceHelper.createErrorToast(context, response).show();
    }

}
