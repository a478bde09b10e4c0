/*
 * Shows a coupon by inflating the matching layout into itself, either as a clickable display URL
 * or as a QR image with a code and an optional pin. No constructor adds children; content appears
 * only when setPromoValues or setCodeAndPinValues runs. The QR listener must be set before
 * setCodeAndPinValues is called.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbevio.sdk.CardResult;
import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.locale.InflaterFactory;

/**
 * Promo Code를 표시하는 View
 */
public class PromoCode extends LinearLayout {

	public PromoCode(Context context) {
		super(context);
	}

	public PromoCode(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PromoCode(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

    /**
     * QrImageClickListener captures this when setCodeAndPinValues runs, so setting it later does
     * not reach an existing QR image.
     */
    private QrCodeClickListener qrClickListener;
    public void setOnQrCodeClickListener(QrCodeClickListener listener) {
        qrClickListener = listener;
    }

	public void setPromoValues(Context context, CardResult info) {
		LayoutInflater inflater = InflaterFactory.getInflater(context);
		// Inflating with this as root attaches the layout and returns this view, so each call adds
		// another copy of the layout.
		View view = inflater.inflate(ResourceHelper.getLayout(context, "cupon_full_url_inc"), this);

		final TextView url = (TextView) view.findViewById(ResourceHelper.getId(context, "cupon_url"));
		url.setText(info.getDisplayUrl());
        // The click opens info.getUrl(), which can differ from the display text set above.
        url.setOnClickListener(new UrlClickListener(info.getUrl()));
	}

	public void setCodeAndPinValues(Context context, CardResult info) {
		LayoutInflater inflater = InflaterFactory.getInflater(context);
		View view = inflater.inflate(ResourceHelper.getLayout(context, "cupon_full_promo_pin_inc"), this);

        PendingImageView qrImage = (PendingImageView) view.findViewById(ResourceHelper.getId(context, "cuponQRImage"));
        qrImage.setOnClickListener(new QrImageClickListener(qrImage, qrClickListener));
        qrImage.setImgUrl(info.getQrImageUrl());

        final String code = info.getCode();
        final String pin = info.getPin();
		final Context ctx = getContext();
		final ViewStub stub = (ViewStub) view.findViewById(ResourceHelper.getId(ctx, "cupon_code_stub"));
		// A null or empty pin selects the layout meant for a code without a pin.
		if (pin == null || pin.length() == 0) {
			stub.setLayoutResource(ResourceHelper.getLayout(ctx, "cupon_code_nopin_inc"));
		} else {
			stub.setLayoutResource(ResourceHelper.getLayout(ctx, "cupon_code_inc"));
		}

		// ViewStub.setLayoutInflater exists since API 16
		if (ResourceHelper.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
			stub.setLayoutInflater(inflater);
		}

		final View promoPin = stub.inflate();
		final TextView codeField = (TextView) promoPin.findViewById(ResourceHelper.getId(ctx, "cuponCode"));
		final TextView pinField = (TextView) promoPin.findViewById(ResourceHelper.getId(ctx, "cuponPin"));

		// Each field is filled only if the chosen layout contains it.
		if (codeField != null) {
			codeField.setText(code);
		}
		if (pinField != null) {
			pinField.setText(pin);
		}
	}

}
