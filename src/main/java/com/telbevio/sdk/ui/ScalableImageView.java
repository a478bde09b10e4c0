/*
 * ImageView that stretches or mirrors its drawing by per-axis factors read from the scaleX and
 * scaleY attributes. The factors are applied to the canvas before the normal ImageView drawing.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.telbevio.sdk.ResourceHelper;

/**
 * Extended android's widget.ImageView supports scaling (that can be flipped)
 */
public class ScalableImageView extends android.widget.ImageView {

    private static final String[] attrNames = {
            "scaleX", //R.attr.scaleX
            "scaleY",
    };

    /**
     * Both factors stay 1.0, drawing unchanged, when the attributes are absent or the context-only
     * constructor is used.
     */
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;

    public ScalableImageView(Context context) {
        super(context);
    }

    public ScalableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public ScalableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A negative factor mirrors around the origin, so the canvas first moves by the full width
        // or height to keep the image in bounds. With scaleX -1 and width 200, x 0 lands at 200
        // and x 200 at 0.
        int dx = scaleX < 0 ? getWidth() : 0;
        int dy = scaleY < 0 ? getHeight() : 0;
        canvas.translate(dx, dy);
        canvas.scale(scaleX, scaleY);
        super.onDraw(canvas);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray attrArray = context.obtainStyledAttributes(attrs,
                ResourceHelper.getStyleableAttrs(context, attrNames));

        final float defValue = 1.0f;
        final int count = attrArray.getIndexCount();
        for (int i = 0; i < count; i++) {
            int attr = attrArray.getIndex(i);
            switch (attr) {
                case 0: { //R.attr.scaleX:
                    scaleX = attrArray.getFloat(attr, defValue);
                    break;
                }
                case 1: { //R.attr.scaleY:
                    scaleY = attrArray.getFloat(attr, defValue);
                    break;
                }
                default:
                    break;
            }
        }
        attrArray.recycle();
    }
}
