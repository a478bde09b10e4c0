/*
 * Implements MIDP drawing calls on an android.graphics.Canvas, turning anchor flags into pixel
 * offsets or text alignment and drawing with the inherited paint and font. Clipping uses the
 * canvas save stack: the first clip call saves a base level, and each setClip pops back to it and
 * saves again, so a new setClip replaces earlier clips. drawImage and drawRegion combine the
 * inherited transform matrix with the anchored position. The scratch Rect, RectF, Path and Matrix
 * fields are reused by every call, so concurrent calls on one instance would overwrite each
 * other's values.
 */
package javax.microedition.lcdui;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import javax.microedition.midlet.MidletAppConfig;

public class GraphicsCanvas extends AndroidExtendedGraphics {
    
    @SuppressWarnings("unused")
    private static final String DEBUG_TAG = "CANV_GRAPHX";
    /**
     * Scratch objects overwritten by each drawing call instead of allocating new ones; their
     * contents mean nothing between calls.
     */
    private final RectF tmpRectF = new RectF();
    private final Rect tmpRect = new Rect();
    private final Rect tmpClipRect = new Rect();
    private final Path tmpPath = new Path();
    
    /**
     * Rebuilt from scratch on every drawRegion call by AndroidUtils.fillTransformMatrix.
     */
    private final Matrix transformMatrixTMP = new Matrix();
    private final Paint fallbackPaint = new Paint();
    /**
     * Set until the first clip call on this instance's canvas saves a base canvas state.
     */
    protected boolean needSaveCanvas = true;
    
    /**
     * Stays null after the no-argument constructor until a subclass assigns it; every drawing and
     * clip method dereferences it without a check.
     */
    protected android.graphics.Canvas canvas = null;
    
    public GraphicsCanvas(android.graphics.Canvas canvas){
        this.canvas = canvas;
    }
    
    public GraphicsCanvas(){
        canvas = null;
        needSaveCanvas = true;
    }
    
    /**
     * Negative sizes clamp to zero, so setClip(5, 5, -3, 8) yields an empty clip and later drawing
     * shows nothing.
     */
    public void setClip(int x, int y, int width, int height) {
        if(width < 0) width = 0;
        if(height < 0) height = 0;
        
        // After the first save, restore below drops back to the unclipped level, then save and
        // clipRect start a fresh clip, so each call replaces the previous clip instead of
        // intersecting with it.
        if(needSaveCanvas) {
            canvas.save();
            needSaveCanvas = false;
        }
 
        // Also discards any clipRect narrowing made since the last setClip; an
        // IllegalStateException from a restore with nothing to pop is ignored.
        try {
            canvas.restore();
        } catch(IllegalStateException e) {
            
        }
        
        canvas.save();
        canvas.clipRect(x, y, x + width, y + height);
    }
    
    /**
     * Intersects with the current clip without restoring, so repeated calls keep narrowing it
     * until the next setClip.
     */
    public void clipRect(int x, int y, int width, int height) {
        if (width < 0) width = 0;
        if (height < 0) height = 0;
        
        if (needSaveCanvas) {
            canvas.save();
            needSaveCanvas = false;
        }
        
        canvas.clipRect(x, y, x + width, y + height);
    }
    
    /**
     * The right and bottom edges are exclusive, so width 10 from x=5 fills columns 5 to 14; the
     * style is reset to FILL because outline methods leave the shared paint set to STROKE.
     */
    public void fillRect(int x, int y, int width, int height) {
        tmpRect.set(x, y, x + width, y + height);
        
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(tmpRect, paint);
    }
    
    /**
     * Passes the offset to the inherited translate and also shifts the Android canvas, so later
     * drawing lands at the offset.
     */
    public void translate(int x, int y) {
        super.translate(x, y);
        canvas.translate(x, y);
    }
    
    public android.graphics.Canvas getCanvas() {
        return canvas;
    }
    
    public Paint getPaint() {
        return paint;
    }
    
    public void drawRGB(final int[] rgbData, final int offset,
            final int scanlen, final int x, final int y, final int width,
            final int height, final boolean processAlpha)
            throws ArrayIndexOutOfBoundsException, NullPointerException {
        // A null paint is passed; processAlpha becomes the hasAlpha flag, and with false the
        // per-pixel alpha is ignored.
        canvas.drawBitmap(rgbData, offset, scanlen, x, y, width, height,
                processAlpha, null);
    }
        
    public void drawImage(Image img, int x, int y, int anchor) {
        if (img == null) {
            throw new NullPointerException("Image is null");
        }
        
        @SuppressWarnings("unused")
        boolean openGlEnabled = MidletAppConfig.ENABLE_OPENGL;
        
        // HCENTER subtracts half the width with a shift, so width 21 moves x left by 10; RIGHT
        // subtracts the full width, and no flag keeps the left edge. The vertical flags work the
        // same way.
        if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
            x -= (img.getWidth() >> 1);
        } else if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
            x -= img.getWidth();
        }
        
        if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
            y -= (img.getHeight() >> 1);
        } else if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
            y -= img.getHeight();
        }
        
        // With a transform, the anchored position is applied after it by postTranslate, so x and y
        // stay in canvas coordinates.
        Matrix dstMatrix = getTransformMatrix();
        if(dstMatrix == null) {
            canvas.drawBitmap(img.bitmap, (float) x, (float) y, paint);
        } else {
            dstMatrix.postTranslate(x, y);
            canvas.drawBitmap(img.bitmap, dstMatrix, paint);
        }
    }
    
    public void drawString(String str, int x, int y, int anchor) {
        Paint.Align align = Paint.Align.LEFT;
        if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
            align = Paint.Align.CENTER;
        } else if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
            align = Paint.Align.RIGHT;
        }
        
        // Paint.ascent() is negative and descent() positive, so TOP moves the baseline down and
        // BOTTOM moves it up; the int compound assignment truncates, so an ascent of -11.6 turns
        // y=0 into 11.
        if ((anchor & Graphics.TOP) == Graphics.TOP) {
            y -= fontCurr.paint.ascent();
        } else if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
            y -= fontCurr.paint.descent();
        }
        
        // The font paint is separate, so the current colour is copied onto it before each draw.
        fontCurr.paint.setColor(paint.getColor());
        fontCurr.paint.setTextAlign(align);
        canvas.drawText(str, x, y, fontCurr.paint);
    }
    
    /**
     * Equal endpoints are drawn as a point so the single pixel still appears.
     */
    public void drawLine(int x1, int y1, int x2, int y2) {
        if (x1 == x2 && y1 == y2) {
            canvas.drawPoint(x1, y1, paint);
        } else {
            canvas.drawLine(x1, y1, x2, y2, paint);
        }
    }
    
    /**
     * A width or height of 1 becomes one line from (x,y) to (x+width,y+height); otherwise the
     * outline spans x to x+width-1, so width 10 at x=5 outlines columns 5 to 14.
     */
    public void drawRect(int x, int y, int width, int height) {
        if (width == 1 || height == 1) {
            canvas.drawLine(x, y, x + width, y + height, paint);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            tmpRect.set(x, y, x + width - 1, y + height - 1);
            canvas.drawRect(tmpRect, paint);
        }
    }
    
    /**
     * Reads the canvas clip bounds again on every call, so the result reflects any clip or
     * translation since set.
     */
    public int getClipY() {
        canvas.getClipBounds(tmpClipRect);
        return tmpClipRect.top;
    }
    
    public int getClipHeight() {
        canvas.getClipBounds(tmpClipRect);
        return tmpClipRect.height();
    }
    
    public int getClipX() {
        canvas.getClipBounds(tmpClipRect);
        return tmpClipRect.left;
    }
    
    public int getClipWidth() {
        canvas.getClipBounds(tmpClipRect);
        return tmpClipRect.width();
    }
    
    /**
     * MIDP arc sizes are diameters, so they are halved into radii; arcWidth 10 gives radius 5.
     */
    public void drawRoundRect(int x, int y, int width, int height, int arcWidth,
            int arcHeight) {
        if (width == 1 || height == 1) {
            canvas.drawLine(x, y, x + width, y + height, paint);
        } else {
            tmpRectF.set(x, y, x + width - 1, y + height - 1);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRoundRect(tmpRectF, arcWidth / 2f, arcHeight / 2f, paint);
        }
    }
    
    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        if (width == 1 || height == 1) {
            canvas.drawLine(x, y, x + width, y + height, paint);
        } else {
            tmpRectF.set(x, y, x + width - 1, y + height - 1);
            paint.setStyle(Paint.Style.STROKE);
            // Angles are negated because Android sweeps clockwise in y-down space; start 0 and arc
            // 90 become 0 and -90, the upper-right quarter; useCenter false leaves an open arc.
            canvas.drawArc(tmpRectF, -startAngle, -arcAngle, false, paint);
        }
    }
    
    /**
     * Wraps the character in a one-character string, so anchoring matches drawString.
     */
    public void drawChar(char character, int x, int y, int anchor) throws IllegalArgumentException {
        drawString(new String(new char[] { character }), x, y, anchor);
    }
    
    public void drawChars(char[] data, int offset, int length, int x, int y, int anchor) {
        drawString(new String(data, offset, length), x, y, anchor);
    }
    
    public void drawRegion(Image src, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor) {
        if (src == null) {
            throw new NullPointerException("src is null");
        }
        
        if(width < 0) width = 0;
        if(height < 0) height = 0;
        
        int finalX = x_dest;
        int finalY = y_dest;
        
        // The anchor offset uses the untransformed region width and height.
        if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
            finalX -= (width >> 1);
        } else if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
            finalX -= width;
        }
        
        if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
            finalY -= (height >> 1);
        } else if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
            finalY -= height;
        }
      
        // Builds the matrix for the transform code around the origin; the current transform is
        // appended after it.
        AndroidUtils.fillTransformMatrix(transformMatrixTMP, transform, 0, 0);
        
        // concat current matrix if it exists
        Matrix currTransMatrix = getTransformMatrix();
        if(currTransMatrix != null) transformMatrixTMP.postConcat(currTransMatrix);
        
        // Mapping the source rectangle through the matrix gives where the region lands and its
        // size after the transform; if the matrix swaps axes, a 20x10 region maps to a 10x20
        // rectangle.
        tmpRectF.set(x_src, y_src, x_src + width, y_src + height);
        transformMatrixTMP.mapRect(tmpRectF);
       
        // translate our matrix to the appropriate coordinates
        transformMatrixTMP.postTranslate(finalX - tmpRectF.left, finalY - tmpRectF.top);
        
        // The temporary clip hides bitmap pixels outside the region, and the matching restore
        // returns the caller's clip and keeps the stack balanced for setClip.
        canvas.save();
        canvas.clipRect(finalX, finalY, finalX + tmpRectF.width(), finalY + tmpRectF.height());
        canvas.drawBitmap(src.bitmap, transformMatrixTMP, paint);
        canvas.restore();
    }   
    
    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        // Unlike drawArc, the bounds reach x+width and y+height; useCenter true below draws a
        // filled pie slice.
        tmpRectF.set(x, y, x + width, y + height);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawArc(tmpRectF, -startAngle, -arcAngle, true, paint);
    }
    
    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        tmpRectF.set(x, y, x + width, y + height);
        
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(tmpRectF, arcWidth / 2f, arcHeight / 2f, paint);
    }
    
    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        // use a path to draw the triangle
        tmpPath.reset();
        tmpPath.moveTo(x1, y1);
        tmpPath.lineTo(x2, y2);
        tmpPath.lineTo(x3, y3);
        tmpPath.lineTo(x1, y1);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(tmpPath, paint);
    }
    
	public void setTransformMatrix(Matrix matrix) {
		super.setTransformMatrix(matrix);
	}

	public void setTransformMatrixF(float[] matrix) {
		super.setTransformMatrixF(matrix);
	}
}
