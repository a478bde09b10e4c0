/*
 * Shows one of four price states inside a layout inflated at construction: sale, fixed discount,
 * old and new price, or free. The constructor reads the gravity and discountSize attributes and
 * caches the text and container views. It can force one pixel text size on each container's
 * TextViews, then adds the inflated layout with the read gravity. Each public setter first hides
 * every direct child of the inflated layout, then shows one container and fills its text. setPrice
 * picks which setter runs from whichever values are positive.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.locale.InflaterFactory;

/**
 * Discount표시 View
 */
public class OfferDiscount extends LinearLayout {

    /**
     * Attribute names are resolved to ids at runtime through ResourceHelper. The position of a
     * name here is the index TypedArray.getIndex reports for it, so entry 0 is what case 0 matches
     * in readDiscountSize.
     */
    private static final String[] discountSizeAttrs = new String[] {
            "discountSize"
    };

    /**
     * Same scheme as discountSizeAttrs, read by readGravity.
     */
    private static final String[] gravityAttrs = new String[] {
            "gravity"
    };

    /**
     * Text size in pixels from the discountSize attribute; -1 means not set, and only values above
     * zero override the layout's own sizes.
     */
    private float discountSize = -1;

    /**
     * Gravity flags for the inflated layout inside this view; 0 applies no gravity.
     */
    private int gravity = 0;

    private LinearLayout container;

    private LinearLayout saleContainer;
    private TextView saleText;

    private LinearLayout discountContainer;
    private TextView discountText;
    private TextView discountCurrency;

    private LinearLayout newPriceContainer;
    private TextView newPriceText;
    private TextView newPriceCurrency;
    private TextView lastPriceText;
    private TextView lastPriceCurrency;

    private LinearLayout freeContainer;

    public OfferDiscount(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Both attributes must be read before inflation, because the size and gravity are applied
        // while the children are built below.
        readGravity(context, attrs);
        readDiscountSize(context, attrs);

        Context ctx = getContext();
        LayoutInflater inflater = InflaterFactory.getInflater(ctx);
        // Inflated with no parent, so the layout root's own layout params are dropped and replaced
        // by the WRAP_CONTENT params built below.
        container = (LinearLayout) inflater.inflate(ResourceHelper.getIdentifier(ctx, "layout", "offer_discount"), null);
        saleContainer = (LinearLayout) container.findViewById(ResourceHelper.getId(ctx, "offerDiscountSale"));
        saleText = (TextView) saleContainer.findViewById(ResourceHelper.getId(ctx, "offerDiscountSaleText"));
        discountContainer = (LinearLayout) container.findViewById(ResourceHelper.getId(ctx, "offerDiscountD"));
        discountText = (TextView) discountContainer.findViewById(ResourceHelper.getId(ctx, "offerDiscountDText"));
        discountCurrency = (TextView) discountContainer.findViewById(ResourceHelper.getId(ctx, "offerDiscountDCurrency"));
        newPriceContainer = (LinearLayout) container.findViewById(ResourceHelper.getId(ctx, "offerDiscountNew"));
        newPriceText = (TextView) newPriceContainer.findViewById(ResourceHelper.getId(ctx, "offerDiscountNewPrice"));
        newPriceCurrency = (TextView) newPriceContainer.findViewById(ResourceHelper.getId(ctx, "offerDiscountNewPriceCurrency"));
        lastPriceText = (TextView) newPriceContainer.findViewById(ResourceHelper.getId(ctx, "offerDiscountLastPrice"));
        lastPriceCurrency = (TextView) newPriceContainer.findViewById(ResourceHelper.getId(ctx, "offerDiscountLastPriceCurrency"));
        freeContainer = (LinearLayout) container.findViewById(ResourceHelper.getId(ctx, "offerDiscountFree"));
        LinearLayout loadingContainer = (LinearLayout) container.findViewById(ResourceHelper.getId(ctx, "offerDiscountLoading"));

        // Only direct TextView children of each container get the size; nested text views keep
        // their layout sizes.
        if (discountSize > 0) {
            setTextSizeForChildren(saleContainer, discountSize);
            setTextSizeForChildren(discountContainer, discountSize);
            setTextSizeForChildren(newPriceContainer, discountSize);
            setTextSizeForChildren(freeContainer, discountSize);
            setTextSizeForChildren(loadingContainer, discountSize);
        }

        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                           ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = gravity;
        addView(container, lp);
    }

    /**
     * Reads discountSize as a dimension, which TypedArray converts to pixels; for example, 14dp at
     * density 2.0 becomes 28.0.
     */
    private void readDiscountSize(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs,
                ResourceHelper.getAttrs(context, discountSizeAttrs));
        int n = ta.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = ta.getIndex(i);
            // getIndex returns the position in the requested attribute array, so 0 is the
            // discountSize entry. An attribute missing from the XML never enters the loop and
            // leaves the -1 default.
            switch (attr) {
                case 0:
                    discountSize = ta.getDimension(attr, -1);
                    break;
                default :
                    break;
            }
        }
        ta.recycle();
    }

    private void readGravity(Context context, AttributeSet attrs) {
        int[] attributes = new int[gravityAttrs.length];
        for (int i = 0; i < gravityAttrs.length; i++) {
            // Unlike readDiscountSize, ids are looked up one by one through getAttrId with the
            // attr resource type.
            attributes[i] = ResourceHelper.getAttrId(context, "attr", gravityAttrs[i]);
        }
        TypedArray ta = context.obtainStyledAttributes(attrs, attributes);
        int n = ta.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = ta.getIndex(i);
            switch (attr) {
                case 0:
                    gravity = ta.getInt(attr, 0);
                    break;
                default :
                    break;
            }
        }
        ta.recycle();
    }


    /**
     * Discount가 {@code sale}일때, displayMode를 설정
     */
    public void setSale(int sale) {
        // hideAll runs first so the previous mode disappears when switching, for example from
        // setFree to setSale.
        hideAll();
        saleContainer.setVisibility(VISIBLE);
        saleText.setText(String.valueOf(sale));
    }

    /**
     * Discount가 {@code discount}일때, displayMode를 설정
     */
    public void setDiscount(int discount, String currency) {
        hideAll();
        discountContainer.setVisibility(VISIBLE);
        discountText.setText(String.valueOf(discount));
        // A null currency leaves the currency view's current text, either the layout's own text or
        // the one from an earlier call.
        if (currency != null) {
            discountCurrency.setText(currency);
        }
    }

    /**
     * Discount가 {@code newPrice}일때, displayMode를 설정
     */
    public void setNewPrice(double lastPrice, double newPrice, String currency) {
        hideAll();
        newPriceContainer.setVisibility(VISIBLE);
        // Prices are shown with String.valueOf(double), so 10 displays as 10.0 and 8.5 as 8.5,
        // with no rounding to currency places.
        lastPriceText.setText(String.valueOf(lastPrice));
        newPriceText.setText(String.valueOf(newPrice));
        if (currency != null) {
            lastPriceCurrency.setText(currency);
            newPriceCurrency.setText(currency);
        }
    }

    /**
     * Discount가 free일때, displayMode를 설정
     */
    public void setFree() {
        hideAll();
        freeContainer.setVisibility(VISIBLE);
    }

    /**
     * Sets GONE on each direct child of the inflated layout; views deeper in the tree keep their
     * own visibility.
     */
    private void hideAll() {
        for (int i = 0; i < container.getChildCount(); i++) {
            container.getChildAt(i).setVisibility(GONE);
        }
    }

    /**
     * COMPLEX_UNIT_PX is used because the size already comes in pixels from getDimension; a scaled
     * unit would convert it a second time.
     */
    private static void setTextSizeForChildren(LinearLayout parent, float size) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof TextView) {
                ((TextView) parent.getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
        }
    }

    public final void setPrice(Integer sale, Double lastPrice, Double newPrice, Double discount, String currency) {
        // Nulls become -1 so they fail the positive checks below. Precedence is sale, then the old
        // and new price pair, then discount, then free. For example, sale null, lastPrice 10.0,
        // newPrice 8.0 and discount 20.0 shows 10.0 and 8.0 and not the discount.
        Integer s = sale != null ? sale : -1;
        Double l = lastPrice != null ? lastPrice : -1.0;
        Double n = newPrice != null ? newPrice : -1.0;
        // Discount is truncated to int, so 12.9 shows 12, and 0.5 becomes 0 and falls through to
        // setFree.
        Integer d = discount != null ? discount.intValue() : -1;

        if (s != null && s > 0) {
            setSale(s);
        } else if (l != null && n != null && l > 0 && n > 0) {
            setNewPrice(l, n, currency);
        } else if (d != null && d > 0) {
            setDiscount(d, currency);
        } else {
            setFree();
        }
    }

}
