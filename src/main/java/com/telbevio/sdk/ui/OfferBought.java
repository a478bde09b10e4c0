/*
 * Confirmation panel shown after an offer is bought. It inflates the offer_bought layout, fills
 * its PromoCode view from a CardResult, slides in from the bottom on show, and wires its exit
 * button to OfferExitListener.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;

import com.telbevio.sdk.CardResult;
import com.telbevio.sdk.OfferExitListener;
import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.locale.InflaterFactory;

/**
 * View will be shown after offer purchase
 */
public class OfferBought extends LinearLayout {

    private PromoCode promoCode;

    /**
     * This is the sole constructor, so the view needs an AttributeSet, as layout inflation
     * supplies.
     */
    public OfferBought(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = InflaterFactory.getInflater(context);
        int resId = ResourceHelper.getResourceId(context, "layout", "offer_bought");
        inflater.inflate(resId, this);

        int id = ResourceHelper.getId(context, "cuponExitButton");
        Button button = (Button) findViewById(id);
        button.setOnClickListener(new OfferExitListener(this));

        id = ResourceHelper.getId(context, "offerBoughtCodeLayout");
        promoCode = (PromoCode) findViewById(id);
    }

    /**
     * Set card result
     *
     * @param response card result
     */
    public void setCode(CardResult response) {
        // A promo result fills the promo fields; any other result fills the code and PIN fields.
        if (response.isPromo()) {
            promoCode.setPromoValues(getContext(), response);
        } else {
            promoCode.setCodeAndPinValues(getContext(), response);
        }
    }

    final public void show() {
        setVisibility(View.VISIBLE);
        Animation inAnimation = AnimationUtils.makeInChildBottomAnimation(getContext());
        startAnimation(inAnimation);
    }

    public static void hide(OfferBought offerView) {
        // Hides at once with no exit animation, unlike show, which animates.
        offerView.setVisibility(View.GONE);
    }

}
