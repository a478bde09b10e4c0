/*
 * Base for drawing contexts that wrap an LCDUI Graphics and add save/restore stacks for
 * translation and clip, plus a transform matrix where a subclass supports it. Each push records
 * the current state before changing the Graphics, and the matching pop restores it. Pushes and
 * pops must therefore be balanced and nested in LIFO order. Subclasses supply GL, matrix,
 * colour-modulation and RGBA support through the abstract methods.
 */
package com.jalrorel.sdk.gui;

import com.jalrorel.sdk.StackInt;

import java.util.Stack;

import javax.microedition.lcdui.Graphics;

abstract class AbstractRenderContext // ABSTRACT class
{
    public abstract boolean isGLSupported();
    public abstract Object  getGL();
    
    public abstract boolean isTransformMatrixSupported();
    public abstract void    setTransformMatrix( float[] ctm );
    public abstract float[] getTransformMatrix();
    
    public abstract boolean isColorModulationSupported();
    public abstract boolean isColorModulationEnabled();
    public abstract void    setColorModulationEnabled( boolean enabled );
    
    public abstract boolean isAlphaSupported();
    public abstract void    setColorRGBA( int rgba );
    public abstract void    setColorRGBA( int r, int g, int b, int a );
    public abstract int     getColorRGBA();

    
    /**
     * Every push and pop acts on this object, so it must be non-null before any of them is called.
     */
    public Graphics graphics;
    
    public AbstractRenderContext( Graphics g )
    {
        graphics = null;
        setGraphics( g );
    }
    
    
    public void setGraphics( Graphics g )
    {
        graphics = g;
    }

    
    /**
     * Translation entries take two ints and clip entries four. They are pushed in a fixed order
     * that the pops read back in reverse.
     */
    private final StackInt   stackTranslate = new StackInt();
    private final StackInt   stackClip = new StackInt();
    private final Stack      stackTransform = new Stack();

    
    public void pushTranslate( int tx, int ty )
    {
        stackTranslate.push( tx );
        stackTranslate.push( ty );
        
        // Graphics.translate adds to the current origin, so popTranslate undoes it by translating
        // by the negated offsets. For example, pushTranslate(5, 3) followed by popTranslate moves
        // the origin by (-5, -3).
        graphics.translate( tx, ty );
    }
    
    
    public void popTranslate()
    {
        final int ty = stackTranslate.pop();
        final int tx = stackTranslate.pop();
        
        graphics.translate( -tx, -ty );
    }
    
    
    private static final float[] NULL_TRANSFORM_MATRIX = new float[0]; // Marker for NULL transform
    
    // Stack keeps NULL_TRANSFORM_MATRIX instead of NULL to distinguish NULL transform
    // from empty stack
    public void pushSetTransformMatrix( float[] matrix )
    {
        // When matrices are unsupported nothing is pushed, and popTransformMatrix skips its pop as
        // well, so the pair stays balanced.
        if ( isTransformMatrixSupported() )
        {
            final float[] oldMatrix = getTransformMatrix();
            stackTransform.push( (oldMatrix == null) ? NULL_TRANSFORM_MATRIX : oldMatrix );
            setTransformMatrix( matrix );
        }
    }


    public void popTransformMatrix()
    {
        if ( isTransformMatrixSupported() )
        {
            // java.util.Stack.pop throws EmptyStackException if there was no matching push.
            final float[] oldMatrix = (float[])(stackTransform.pop());
            setTransformMatrix( oldMatrix == NULL_TRANSFORM_MATRIX ? null : oldMatrix );
        }
    }
    

    public void pushClipRect( int x, int y, int w, int h )
    {
        stackClip.push( graphics.getClipX() );
        stackClip.push( graphics.getClipY() );
        stackClip.push( graphics.getClipWidth() );
        stackClip.push( graphics.getClipHeight() );
        
        // clipRect intersects with the current clip, so the new clip can only shrink. pushSetClip
        // below replaces the clip outright.
        graphics.clipRect( x, y, w, h );
    }
    
    public void pushSetClip( int x, int y, int w, int h )
    {
        stackClip.push( graphics.getClipX() );
        stackClip.push( graphics.getClipY() );
        stackClip.push( graphics.getClipWidth() );
        stackClip.push( graphics.getClipHeight() );

        graphics.setClip( x, y, w, h );
    }
    
    public void popClip()
    {
        // Values come off in reverse of the push order: height, width, y, then x.
        final int h = stackClip.pop();
        final int w = stackClip.pop();
        final int y = stackClip.pop();
        final int x = stackClip.pop();
        
        graphics.setClip( x, y, w, h );
    }
}
