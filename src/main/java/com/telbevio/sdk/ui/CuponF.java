/*
 * Shows a coupon. The cupon_f layout is inflated at construction. Either bindCouponData inflates
 * the full content stub and fills it from a CardResult, or showCustomLayout inflates the custom
 * stub holding a single image view. setCouponImageUrl loads that image and, through
 * CuponImageLoadCallback, dismisses the dialog handle once loading ends. Later setters depend on
 * the views these methods look up, so the binding method must run first.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbevio.sdk.CardResult;
import com.telbevio.sdk.ImageSize;
import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.StringUtils;
import com.telbevio.sdk.locale.InflaterFactory;

public class CuponF extends LinearLayout {

    private LayoutInflater layoutInflater;

    private TextView validText;

    private PromoCode promoCodeView;

    /**
     * Must be set before bindCouponData, which hands it to the promo code view only once.
     */
    private QrCodeClickListener qrCodeClickListener;

    public void setOnQrCodeClickListener(final QrCodeClickListener qrCodeClickListener) {
        this.qrCodeClickListener = qrCodeClickListener;
    }

    CuponDialogHandle dialogHandle;

    PendingImageView customImageView;

    public CuponF(Context context) {
        super(context);
        inflateLayout();
    }

    public CuponF(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    private void inflateLayout() {
        final Context context = getContext();
        layoutInflater = InflaterFactory.from(context);
        layoutInflater.inflate(
                ResourceHelper.getResId(context, "layout", "cupon_f"), this);
    }

    public final void bindCouponData(final CardResult coupon) {
        final Context context = getContext();
        final ViewStub viewStub = (ViewStub)
                findViewById(ResourceHelper.getId(context, "cupon_content"));
        // A ViewStub leaves the hierarchy once inflated, so later calls find null and skip
        // straight to binding; whichever of bindCouponData and showCustomLayout runs first decides
        // the stub's layout.
        if (viewStub != null) {
            viewStub.setLayoutResource(ResourceHelper.getLayoutId(context, "cupon_full_inc"));
            // ViewStub.setLayoutInflater exists from API 16, so older devices use the stub's
            // default inflater.
            if (ResourceHelper.isApiAtLevel(16)) {
                viewStub.setLayoutInflater(layoutInflater);
            }
            viewStub.inflate();
        }

        final int imageViewId = ResourceHelper.getId(context, "cuponImage");
        final ImageFlipper flipper = (ImageFlipper) findViewById(imageViewId);
        flipper.setImageUrls(coupon.getImageUrls());
        flipper.startFlipping();

        final int discountId = ResourceHelper.getId(context, "cuponDiscount");
        OfferDiscount discount = (OfferDiscount) findViewById(discountId);
        discount.setPrice(
                coupon.getDiscountPercent(),
                coupon.getLastPrice(),
                coupon.getNewPrice(),
                coupon.getDiscountValue(),
                coupon.getCurrency()
                );

        final int titleId = ResourceHelper.getId(context, "cuponTitle");
        final TextView titleText = (TextView) findViewById(titleId);
        titleText.setText(coupon.getTitle());
        final int informationId = ResourceHelper.getId(context, "cuponInformation");
        final TextView informationText = (TextView) findViewById(informationId);
        informationText.setText(coupon.getInformation());

        final int pointsId = ResourceHelper.getId(context, "cuponPoints");
        TextView pointsText = (TextView) findViewById(pointsId);
        pointsText.setText(String.valueOf(coupon.getPoints()));

        final int valid = ResourceHelper.getId(context, "cuponValid");
        validText = (TextView) findViewById(valid);
        // The date is shown through its toString, with no locale formatting.
        setValid(coupon.getValidUntil().toString());

        final int stubId = ResourceHelper.getId(context, "promo_code_stub");
        promoCodeView = (PromoCode) findViewById(stubId);
        // setCodeAndPinValues and setPromoValues use promoCodeView, so this method must have run
        // first.
        promoCodeView.setOnQrCodeClickListener(qrCodeClickListener);
    }

    public void setCodeAndPinValues(final Context context, final CardResult coupon) {
        promoCodeView.setCodeAndPinValues(context, coupon);
    }

    public void setPromoValues(final Context context, final CardResult coupon) {
        promoCodeView.setPromoValues(context, coupon);
    }

    public final void showCustomLayout() {
        final Context context = getContext();
        final ViewStub viewStub = (ViewStub)
                findViewById(ResourceHelper.getId(context, "cupon_content"));
        if (viewStub != null) {
            viewStub.setLayoutResource(ResourceHelper.getLayoutId(context, "cupon_custom_inc"));
            viewStub.inflate();
        }

        final int customImageId = ResourceHelper.getId(context, "customImage");
        // setCouponImageUrl uses customImageView, so this method must run before it.
        customImageView = (PendingImageView) findViewById(customImageId);
    }

    public void setValid(final String valid) {
        validText.setText(valid);
    }

    public void setCouponImageUrl(final String imgUrl, CuponDialogHandle dialog) {
        // When the URL fails StringUtils.isValid, nothing loads and the handle is not stored, so
        // this view never dismisses that dialog.
        if (StringUtils.isValid(imgUrl)) {
            dialogHandle = dialog;
            customImageView.setImageLoadingListener(new CuponImageLoadCallback(this));
            customImageView.setImgUrl(imgUrl);
        }
    }

    /**
     * Reads the coupon image size from the dimension resources.
     * @return The image size instance
     */
    public final ImageSize getImageSize() {
        // Width and height come from the cupon_img_width and cupon_img_height dimension resources.
        final Context context = getContext();
        int width = ResourceHelper.getDimensionPixels(context, "cupon_img_width");
        int height = ResourceHelper.getDimensionPixels(context, "cupon_img_height");
        return new ImageSize(width, height);
    }
}
