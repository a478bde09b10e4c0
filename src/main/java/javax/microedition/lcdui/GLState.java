/*
 * Snapshots and restores the fixed-function OpenGL ES state that GraphicsOGL changes while drawing
 * over the host's frame. save() reads the enable flags listed in CAPS and CLIENT_ARRAYS, the bound
 * 2D texture and its filters, and the blend, viewport, scissor, face, shading, colour and
 * matrix-mode values into this object's arrays. load() writes the same set back. The calls must be
 * paired on the same current context, save first; a load with no save before it applies the
 * arrays' zero and false defaults.
 */
package javax.microedition.lcdui;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * The host's GL state around a frame that GraphicsOGL draws over it: save() before GraphicsOGL
 * sets its own state, load() after, so the host draws on as before (same bound texture and its
 * filters, texture env mode, blending, viewport, scissor, client arrays, colour, matrix mode...).
 */
class GLState {
    
    /**
     * Server-side capabilities, read with glIsEnabled and set back with glEnable or glDisable by
     * the same index.
     */
    private static final int[] CAPS = {
        GL10.GL_TEXTURE_2D, GL10.GL_BLEND, GL10.GL_SCISSOR_TEST, GL10.GL_CULL_FACE,
        GL10.GL_DEPTH_TEST, GL10.GL_DITHER, GL10.GL_LIGHTING
    };
    /**
     * Client arrays are also read with glIsEnabled, but restoring them needs glEnableClientState
     * and glDisableClientState.
     */
    private static final int[] CLIENT_ARRAYS = {
        GL10.GL_VERTEX_ARRAY, GL10.GL_TEXTURE_COORD_ARRAY, GL10.GL_COLOR_ARRAY, GL10.GL_NORMAL_ARRAY
    };
    
    /**
     * Parallel to CAPS and CLIENT_ARRAYS by index.
     */
    private final boolean[] caps = new boolean[CAPS.length];
    private final boolean[] clientArrays = new boolean[CLIENT_ARRAYS.length];
    private final int[] texture = new int[1];
    private final int[] minFilter = new int[1];
    private final int[] magFilter = new int[1];
    private final int[] texEnvMode = new int[1];
    private final int[] blendSrc = new int[1];
    private final int[] blendDst = new int[1];
    private final int[] viewport = new int[4];
    private final int[] scissorBox = new int[4];
    private final int[] frontFace = new int[1];
    private final int[] shadeModel = new int[1];
    private final int[] matrixMode = new int[1];
    private final float[] color = new float[4];
    private final float[] clearColor = new float[4];
    
    void save(GL11 gl) {
        for (int i = 0; i < CAPS.length; i++) {
            caps[i] = gl.glIsEnabled(CAPS[i]);
        }
        for (int i = 0; i < CLIENT_ARRAYS.length; i++) {
            clientArrays[i] = gl.glIsEnabled(CLIENT_ARRAYS[i]);
        }
        gl.glGetIntegerv(GL11.GL_TEXTURE_BINDING_2D, texture, 0);
        // Filters are read from whatever texture is bound at this moment, the one just stored in
        // texture[0].
        gl.glGetTexParameteriv(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, minFilter, 0);
        gl.glGetTexParameteriv(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, magFilter, 0);
        gl.glGetTexEnviv(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, texEnvMode, 0);
        gl.glGetIntegerv(GL11.GL_BLEND_SRC, blendSrc, 0);
        gl.glGetIntegerv(GL11.GL_BLEND_DST, blendDst, 0);
        gl.glGetIntegerv(GL11.GL_VIEWPORT, viewport, 0);
        gl.glGetIntegerv(GL11.GL_SCISSOR_BOX, scissorBox, 0);
        gl.glGetIntegerv(GL11.GL_FRONT_FACE, frontFace, 0);
        gl.glGetIntegerv(GL11.GL_SHADE_MODEL, shadeModel, 0);
        gl.glGetIntegerv(GL11.GL_MATRIX_MODE, matrixMode, 0);
        // Current colour is four RGBA floats in the range 0 to 1.
        gl.glGetFloatv(GL11.GL_CURRENT_COLOR, color, 0);
        gl.glGetFloatv(GL11.GL_COLOR_CLEAR_VALUE, clearColor, 0);
    }
    
    void load(GL11 gl) {
        for (int i = 0; i < CAPS.length; i++) {
            if (caps[i]) gl.glEnable(CAPS[i]);
            else gl.glDisable(CAPS[i]);
        }
        for (int i = 0; i < CLIENT_ARRAYS.length; i++) {
            if (clientArrays[i]) gl.glEnableClientState(CLIENT_ARRAYS[i]);
            else gl.glDisableClientState(CLIENT_ARRAYS[i]);
        }
        // GraphicsOGL set NEAREST on the texture bound at save time; it gets its filters back.
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture[0]);
        // The texture is rebound first, so these filter calls act on the saved texture and not on
        // whatever GraphicsOGL left bound.
        gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, minFilter[0]);
        gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, magFilter[0]);
        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, texEnvMode[0]);
        gl.glBlendFunc(blendSrc[0], blendDst[0]);
        // Same x, y, width, height order as glGetIntegerv returned.
        gl.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
        gl.glScissor(scissorBox[0], scissorBox[1], scissorBox[2], scissorBox[3]);
        gl.glFrontFace(frontFace[0]);
        gl.glShadeModel(shadeModel[0]);
        gl.glColor4f(color[0], color[1], color[2], color[3]);
        gl.glClearColor(clearColor[0], clearColor[1], clearColor[2], clearColor[3]);
        // Only the mode is restored; the matrices themselves are not saved here.
        gl.glMatrixMode(matrixMode[0]);
    }
}
