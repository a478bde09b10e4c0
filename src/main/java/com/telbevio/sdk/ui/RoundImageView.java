/*
 * Draws a ScalableImageView clipped to a rounded rectangle the size of the view, rebuilt on every
 * draw so it follows size changes.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * Image view whose corners are rounded with the given radius in pixels (0: square corners).
 */
public class RoundImageView extends ScalableImageView {

    private int radius;

    /**
     * Path and rectangle are reused across draws, so onDraw allocates nothing.
     */
    private final Path clipPath = new Path();

    private final RectF bounds = new RectF();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRadius(int radius) {
        this.radius = radius;
        // invalidate makes the new radius appear at the next draw.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A radius of 0 or below skips clipping and draws square corners.
        if (radius > 0) {
            bounds.set(0, 0, getWidth(), getHeight());
            clipPath.reset();
            // One radius on both axes gives circular corners, e.g. 8 on a 100x60 view rounds each
            // corner with an 8-pixel arc.
            clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
            canvas.clipPath(clipPath);
        }
        super.onDraw(canvas);
    }
}
