/*
 * A Gallery that can clip all of its drawing to a rounded rectangle whose corner radius is 7dp.
 * Every constructor calls readAttributes, which resolves styleable attributes by name through
 * ResourceHelper and prepares the path. onSizeChanged rebuilds the path to the new bounds. onDraw
 * applies the path when clipping is on, and setClip or the clip attribute turns clipping on.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.Gallery;

import com.telbevio.sdk.ResourceHelper;

public class ZeeGallery extends Gallery {
    private static final RectF rect = new RectF();

    /**
     * The order of these names sets the indices the switch in readAttributes expects: clip 0,
     * gravity 1, margin_left 2.
     */
    private static final String[] attributeNames = {
            "clip",
            "gravity",
            "margin_left"
    };

    /**
     * Clipping stays off unless the clip attribute or setClip enables it.
     */
    private boolean clipEnabled = false;
    private Paint whitePaint;
    private Paint bluePaint;
    private float density;
    private float cornerRadius;
    private Path clipPath;

    public ZeeGallery(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public ZeeGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public ZeeGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (clipEnabled) {
            // Clipping comes before super.onDraw so that everything the gallery draws is clipped.
            canvas.clipPath(clipPath);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        RectF rect = new RectF(0, 0, w, h);

        // Rewinding clears the old contour. Without it, each resize would add another rounded
        // rectangle to the path.
        clipPath.rewind();
        // For example, at density 2.0 a 300x100 view is clipped with 14px corners.
        clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs,
                ResourceHelper.getStyleable(context, attributeNames));

        // Only the attributes actually set are iterated, so any attribute that is absent leaves
        // its field at the default.
        final int indexCount = array.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int attr = array.getIndex(i);

            // Indices follow the order of attributeNames
            switch (attr) {
                case 0:
                    clipEnabled = array.getBoolean(attr, true);
                    break;
                case 1:
                    array.getInt(attr, 2);
                    break;
                case 2:
                    array.getDimension(attr, 0);
                    break;
            }
        }
        // Recycling returns the array to the framework, so it must not be used after this point.
        array.recycle();

        whitePaint = new Paint();
        whitePaint.setColor(Color.WHITE);
        whitePaint.setStyle(Paint.Style.FILL);

        bluePaint = new Paint();
        bluePaint.setColor(Color.rgb(0x28, 0x28, 0xFF));
        bluePaint.setStyle(Paint.Style.FILL);

        density = context.getResources().getDisplayMetrics().density;

        // The radius is 7dp converted to pixels. At density 1.5 it is 10.5px.
        cornerRadius = 7 * density;

        // The path starts empty and gets its shape in onSizeChanged.
        clipPath = new Path();
    }

    /**
     * The new value takes effect on the next draw, and this method does not request a redraw.
     */
    public void setClip(boolean clip) {
        clipEnabled = clip;
    }
}
