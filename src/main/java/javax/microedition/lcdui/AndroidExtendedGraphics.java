package javax.microedition.lcdui;

import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Android state over MIDP Graphics: the paint that holds the ARGB colour, the current font, an
 * optional transform matrix and the colour modulation flag.
 */
public abstract class AndroidExtendedGraphics extends Graphics {
    
    protected Paint paint = new Paint();
    protected Font fontCurr = Font.getDefaultFont();
    
    /**
     * Null while no transform is set.
     */
    private Matrix transformMatrix = null;
    private final Matrix transformMatrixOut = new Matrix();
    private boolean bColorModulation = false;
    
    /**
     * MIDP colours: the paint gets the RGB part with full alpha.
     */
    public void setColor(int RGB) {
        super.setColor(RGB);
        // E.g. 0x336699 becomes 0xFF336699 in the paint.
        paint.setColor(0xFF000000 | getColor());
    }
    
    public void setColor(int red, int green, int blue) {
        super.setColor(red, green, blue);
        paint.setColor(0xFF000000 | getColor());
    }
    
    /**
     * A null font selects the default font (MIDP).
     */
    public void setFont(Font font) {
        fontCurr = font == null ? Font.getDefaultFont() : font;
    }
    
    public Font getFont() {
        return fontCurr;
    }
    
    public boolean isAlphaSupported() {
        return true;
    }
    
    /**
     * Colour as 0xAARRGGBB, alpha included.
     */
    public int getColorRGBA() {
        return paint.getColor();
    }
    
    /**
     * Sets the MIDP colour from the RGB part, then gives the paint the alpha as well.
     */
    public void setColorRGBA(int ARGBcolor) {
        // The order matters. setColor sets the paint to full alpha, so the paint is set again
        // afterwards to keep the given alpha.
        setColor(ARGBcolor & 0x00FFFFFF);
        paint.setColor(ARGBcolor);
    }
    
    public void setColorRGBA(int r, int g, int b, int a) {
        // Each channel is masked to 8 bits before packing, so out-of-range values wrap. E.g. a
        // 0x80, r 0x12, g 0x34, b 0x56 give 0x80123456.
        setColorRGBA(((a & 0xFF) << 24) | ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | (b & 0xFF));
    }
    
    public boolean isColorModulationSupported() {
        return false;
    }
    
    public void setColorModulationEnabled(boolean enabled) {
        bColorModulation = enabled;
    }
    
    public boolean isColorModulationEnabled() {
        return bColorModulation;
    }
    
    public boolean isTransformMatrixSupported() {
        return true;
    }
    
    /**
     * Returns a working copy of the transform, or null when none is set. The copy is reused by the
     * next call, so callers may change it (drawImage appends its position) without touching the
     * stored transform.
     */
    public Matrix getTransformMatrix() {
        if (transformMatrix == null) return null;
        transformMatrixOut.set(transformMatrix);
        return transformMatrixOut;
    }
    
    /**
     * Stores a copy; null removes the transform.
     */
    public void setTransformMatrix(Matrix matrix) {
        if (matrix == null) {
            transformMatrix = null;
        } else {
            // The matrix is allocated only on first use. Later calls copy into it, so the caller's
            // matrix is never kept.
            if (transformMatrix == null) transformMatrix = new Matrix();
            transformMatrix.set(matrix);
        }
    }
    
    /**
     * The 9 values of a 3x3 matrix, row by row (android.graphics.Matrix order); null removes the
     * transform.
     */
    public void setTransformMatrixF(float[] matrix) {
        if (matrix == null) {
            transformMatrix = null;
        } else {
            if (transformMatrix == null) transformMatrix = new Matrix();
            // Needs at least 9 values.
            transformMatrix.setValues(matrix);
        }
    }
    
    public float[] getTransformMatrixF() {
        if (transformMatrix == null) return null;
        // A new array is made on each call, so the caller may keep it.
        float[] values = new float[9];
        transformMatrix.getValues(values);
        return values;
    }
}
