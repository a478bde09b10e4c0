/*
 * Wraps a Graphics that must also be an AndroidExtendedGraphics and forwards the transform-matrix,
 * color-modulation, alpha and RGBA color calls to it, while AbstractRenderContext receives the
 * same object through super. The constructor and setGraphics both keep the superclass graphics and
 * the cast field pointing at one object. GL access is optional and exists only when the wrapped
 * object also implements GraphicsOGL.
 */
package com.jalrorel.sdk.gui;

import javax.microedition.lcdui.AndroidExtendedGraphics;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.GraphicsOGL;

/* Render context backed by Android extended graphics. */
public class RenderContext extends AbstractRenderContext {
    
    /**
     * Set in the constructor and through setGraphics; every delegating method below throws
     * NullPointerException while it is null.
     */
    private AndroidExtendedGraphics androidExtendedGraphics = null;

    public RenderContext(Graphics graphics) {
        super(graphics);
        // A Graphics that is not an AndroidExtendedGraphics fails here with ClassCastException,
        // while null passes the cast and leaves the field null.
        this.androidExtendedGraphics = (AndroidExtendedGraphics) graphics;
    }

    public void setGraphics(Graphics graphics) {
        super.setGraphics(graphics);
        // The superclass is updated first and the cast field second, so both refer to the same
        // object afterwards. The cast rule from the constructor applies here too.
        this.androidExtendedGraphics = (AndroidExtendedGraphics) graphics;
    }

    public boolean isGLSupported() {
        // instanceof is false for a null field, so this returns false instead of throwing.
        return (this.androidExtendedGraphics instanceof GraphicsOGL);
    }
    
    /**
     * Returns Object, so callers cast to the GL type themselves, and they get null when GL is not
     * supported.
     */
    public Object getGL() {
        return isGLSupported() ? ((GraphicsOGL) this.androidExtendedGraphics)
                .getGL() : null;
    }

    public boolean isTransformMatrixSupported() {
        return this.androidExtendedGraphics.isTransformMatrixSupported();
    }

    public void setTransformMatrix(float[] values) {
        this.androidExtendedGraphics.setTransformMatrixF(values);
    }

    public float[] getTransformMatrix() {
        return this.androidExtendedGraphics.getTransformMatrixF();
    }

    public boolean isColorModulationSupported() {
        return this.androidExtendedGraphics.isColorModulationSupported();
    }

    public void setColorModulationEnabled(boolean enabled) {
        this.androidExtendedGraphics.setColorModulationEnabled(enabled);
    }    
    
    public boolean isColorModulationEnabled() {
        return this.androidExtendedGraphics.isColorModulationEnabled();
    }

    public boolean isAlphaSupported() {
        return this.androidExtendedGraphics.isAlphaSupported();
    }

    public int getColorRGBA() {
        return this.androidExtendedGraphics.getColorRGBA();
    }

    /**
     * The int is forwarded unchanged, and no channel reordering happens in this class.
     */
    public void setColorRGBA(int ARGBcolor) {
        this.androidExtendedGraphics.setColorRGBA(ARGBcolor);
    }

    public void setColorRGBA(int r, int g, int b, int a) {
        this.androidExtendedGraphics.setColorRGBA(r, g, b, a);
    }

}
