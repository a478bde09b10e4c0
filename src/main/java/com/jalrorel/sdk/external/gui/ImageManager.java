/*
 * Loads a sprite atlas and draws its regions and animation frames with the MIDP
 * Graphics.drawRegion call. A binary table gives each region's offset and size in the atlas image,
 * followed by optional animation data and optional font data. A text file can also map names to
 * indices. init must run first: it calls reset and then fills items, animations, image and the
 * image size, which every draw method reads. Draw calls take a float matrix laid out as a
 * row-major 3x3, where indices 0, 1, 3 and 4 form the linear part and indices 2 and 5 hold the
 * translation. The linear part is matched against fixed rotation and mirror patterns to pick a
 * Sprite transform. The clipping helpers work on flat arrays that hold all x values, then all y
 * values, then a homogeneous 1 for each vertex.
 */
package com.jalrorel.sdk.external.gui;

import com.jalrorel.sdk.Utils;
import com.jalrorel.sdk.gui.RenderContext;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

class ImageManager {

    /**
     * Each array is a 2x2 linear part {m0, m1, m3, m4} checked by getJ2METransform. For example,
     * ROT90 {0,-1,1,0} maps a local point (u, v) to (-v, u).
     */
    private static final int[] TRANS_ROT90_MAT = { 0, -1, 1, 0 };
    private static final int[] TRANS_ROT180_MAT = { -1, 0, 0, -1 };
    private static final int[] TRANS_ROT270_MAT = { 0, 1, -1, 0 };
    private static final int[] TRANS_MIRROR_MAT = { -1, 0, 0, 1 };
    /**
     * Left null and kept out of TRANS_MATRIXES, so getJ2METransform never returns the transform
     * this name refers to.
     */
    private static final int[] TRANS_MIRROR_ROT90_MAT = null;
    private static final int[] TRANS_MIRROR_ROT180_MAT = { 1, 0, 0, -1 };
    private static final int[] TRANS_MIRROR_ROT270_MAT = null;

    /**
     * Parallel to TRANS_TRANSFORMS: entry i here maps to entry i there, so both tables must keep
     * the same order and length.
     */
    private static final int[][] TRANS_MATRIXES
            = { TRANS_ROT90_MAT, TRANS_ROT180_MAT, TRANS_ROT270_MAT, TRANS_MIRROR_MAT, TRANS_MIRROR_ROT180_MAT };

    private static final int[] TRANS_TRANSFORMS = {
        Sprite.TRANS_ROT90, Sprite.TRANS_ROT180, Sprite.TRANS_ROT270,
        Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT180

    };

    /**
     * Truncates each compared element to int and returns the first match. For example, {-1.0, 0,
     * _, 0, 1.0} gives TRANS_MIRROR, while a scale of 0.5 truncates to 0. Any linear part not
     * listed, identity included, gives TRANS_NONE.
     */
    private static final int getJ2METransform(final float[] matrix) {
        for (int i = 0; i < TRANS_MATRIXES.length; ++i) {
            int[] trans_matrix = TRANS_MATRIXES[i];

            if (trans_matrix[0] == (int) matrix[0]
                    && trans_matrix[1] == (int) matrix[1]
                    && trans_matrix[2] == (int) matrix[3]
                    && trans_matrix[3] == (int) matrix[4]) {
                return TRANS_TRANSFORMS[i];
            }

        }

        return Sprite.TRANS_NONE;

    }

    /**
     * Base resource name; init appends ".bin" and ".txt" to it.
     */
    private String fileName;
    /**
     * Atlas regions indexed by sprite index; animation layers select one through the low 15 bits
     * of spriteIndex.
     */
    public GameImage[] items;
    public Animation[] animations;
    /**
     * Only image is assigned by init; the other four are cleared by reset and read only by
     * drawImage_DELME.
     */
    Image image, imageMirror, imageLeft, imageDown, imageUp;
    /**
     * Cached from image at load time; drawImage_DELME uses them to locate a region inside the
     * mirrored and rotated atlas copies.
     */
    int imageWidth, imageHeight;

    /**
     * Scratch values rewritten at the start of every call to the Image overload of drawImage;
     * nothing carries over between calls.
     */
    private int dst_x, dst_y, transform;
    /**
     * Maps text ids to integer indices; it stays empty when no name data is loaded, so lookups
     * then fall back to -1.
     */
    private final StringManager names = new StringManager();
    /**
     * Reused for every GameImage draw, so no rectangle is allocated per call.
     */
    private final GUIRect drawImage_tmp_GUIRect = new GUIRect();

    public ImageManager() {
        fileName = null;
        items = null;
        animations = null;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Passes no font manager, so any font data at the end of the .bin file is left unread.
     */
    public void init(String fileName) throws IOException {
        init(fileName, null);
    }

    /**
     * In-memory variant: fileImage is decoded from the whole array. fileName stays null after
     * reset, and a null fileTxt leaves the name table empty.
     */
    public void init(byte[] fileBin, byte[] fileImage, byte[] fileTxt, ImageFont fontManager) throws IOException {
        reset();

        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(fileBin));
        loadBin(dis, fontManager);

        image = Image.createImage(fileImage, 0, fileImage.length);
        imageWidth = image.getWidth();
        imageHeight = image.getHeight();

        if (fileTxt != null) {
            names.init(null, new ByteArrayInputStream(fileTxt), 2, true, false);
        }

    }

    /**
     * Parses the .bin file before loading the atlas image, so a malformed table throws before any
     * image is decoded.
     */
    public void init(String fileBinName, ImageFont fontManager) throws IOException {

        reset();

        this.fileName = fileBinName;
        DataInputStream dis = null;

        try {
            dis = new DataInputStream(Utils.getResourceAsStream(fileName + ".bin"));
            loadBin(dis, fontManager);
            // Closed as soon as parsing ends, and again in finally, which covers the case where
            // loadBin throws.
            Utils.closeInputStream(dis);
            image = GUIUtils.loadImage(fileName);

            imageWidth = image.getWidth();
            imageHeight = image.getHeight();

            try {
                // Any failure here is swallowed, so the names file is optional and lookups on a
                // missing file return -1.
                names.init(fileName + ".txt", 2, true);
            } catch (Exception e) {
                //txt name files not presented
            }
        } finally {
            Utils.closeInputStream(dis);
        }
    }

    /**
     * Reads big-endian signed shorts: a region count, then four shorts per region (xOffset,
     * yOffset, width, height). After that come an animation count, the Animation records, and font
     * data.
     */
    private final void loadBin(DataInputStream dis, ImageFont fontManager) throws IOException {

        // A signed short, so the table holds at most 32767 regions.
        int count = (int) dis.readShort();

        items = new GameImage[count];

        for (int i = 0; i < count; i++) {
            items[i] = new GameImage();
            items[i].xOffset = dis.readShort();
            items[i].yOffset = dis.readShort();
            items[i].width = dis.readShort();
            items[i].height = dis.readShort();

        }

        // Only EOF is caught. If the stream ends right after the regions, animations stays null;
        // if it ends part way, later entries stay null. Other IOExceptions propagate.
        try {
            int acount = (int) dis.readShort();
            animations = new Animation[acount];

            for (int i = 0; i < acount; i++) {
                animations[i] = new Animation();
                animations[i].load(dis, items);
            }

            // Font bytes are consumed only when a manager is given; otherwise they are ignored.
            if (fontManager != null) {
                fontManager.load(dis);
            }
        } catch (EOFException e) {
            // animation and font data are optional
        }

    }

    /**
     * Reloads the atlas only when it was dropped. It reads the resource named exactly fileName,
     * with no extension added; on failure it prints the error and image stays null.
     */
    public void awake() {
        if (image == null) {
            try {
                image = Image.createImage(Utils.getResourceAsStream(fileName));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    public int getIndexByName(String id) {
        // Both lookups read the same name table with a default of -1, so region names and
        // animation names share one namespace.
        return names.getProperty(id, -1);
    }

    public int getAnimationId(String id) {
        return names.getProperty(id, -1);
    }

    public GameImage getGImage(int index) {
        return items[index];
    }

    public void drawImage(RenderContext context, int index, int x, int y, final float[] matrix) {
        // Throws ArrayIndexOutOfBoundsException for an index outside items.
        drawImage(context, items[index], x, y, matrix);
    }

    public void drawImage(RenderContext context, GameImage gimage, int x, int y, final float[] matrix) {
        // Holds the lock across both the set and the draw, so another caller of this method cannot
        // overwrite the shared rectangle mid-draw.
        synchronized (drawImage_tmp_GUIRect) {
            drawImage_tmp_GUIRect.set(gimage.xOffset, gimage.yOffset, gimage.width, gimage.height);
            drawImage(context, image, drawImage_tmp_GUIRect, x, y, matrix);
        }
    }

    public void drawImage(RenderContext context, Image image,
            GUIRect srcRect, int x, int y, final float[] matrix) {

        // The translation is truncated to int before it is added to the caller's position.
        dst_x = (int) matrix[2] + x;
        dst_y = y + (int) matrix[5];

        transform = Sprite.TRANS_NONE;

        // Exact float comparison. Anything but identity goes through the lookup, and an unmatched
        // linear part such as a pure scale draws untransformed.
        if (matrix[0] != 1.0f || matrix[4] != 1.0f || matrix[1] != 0.0f || matrix[3] != 0.0f) {

            transform = getJ2METransform(matrix);

            // drawRegion anchors the transformed box's top-left corner, so dst moves to where the
            // matrix sends that corner. For example, ROT90 on a region 10 wide and 20 high at
            // x=100 covers x 80..100, so dst_x becomes 80.
            if (transform == Sprite.TRANS_ROT90) {
                dst_x -= srcRect.size.height;
            } else if (transform == Sprite.TRANS_ROT180) {
                dst_x -= srcRect.size.width;
                dst_y -= srcRect.size.height;
            } else if (transform == Sprite.TRANS_ROT270) {
                dst_y -= srcRect.size.width;
            } else if (transform == Sprite.TRANS_MIRROR) {
                dst_x -= srcRect.size.width;
            } else if (transform == Sprite.TRANS_MIRROR) {
                dst_x -= srcRect.size.width;
            } else if (transform == Sprite.TRANS_MIRROR_ROT90) {
                dst_x -= srcRect.size.height;
                dst_y -= srcRect.size.width;
            } else if (transform == Sprite.TRANS_MIRROR_ROT180) {
                dst_y -= srcRect.size.height;
            }

        }

        // An anchor of 0 is treated by MIDP as TOP|LEFT.
        context.graphics.drawRegion(image, srcRect.point.x, srcRect.point.y, srcRect.size.width, srcRect.size.height,
                transform,
                dst_x, dst_y, 0);

    }

    // Clips the transformed source quad against the current clip and triangulates it.
    void drawImageClipped(RenderContext context, Image image,
            GUIRect srcRect,
            final int x, final int y, float[] matrix) {

        Graphics g2 = context.graphics;

        //simple case
        if ((matrix[0] == 1.0f) && (matrix[4] == 1.0f) && (matrix[1] == 0.0f) && (matrix[3] == 0.0f)) {

            // Same result as the identity path of drawImage, except the translation is added as a
            // float before truncation.
            g2.drawRegion(image, srcRect.point.x, srcRect.point.y, srcRect.size.width, srcRect.size.height, Sprite.TRANS_NONE,
                    (int) (x + matrix[2]), (int) (y + matrix[5]),
                    0);

            return;
        }

        // Folds x and y into the translation of a 9-float copy, so matrix must have at most 9
        // elements.
        float[] mat = new float[9];

        for (int i = 0; i < matrix.length; ++i) {
            mat[i] = matrix[i];
        }
        mat[2] += x;
        mat[5] += y;

        GUIRect screenRect = new GUIRect(g2.getClipX(), g2.getClipY(), g2.getClipWidth(), g2.getClipHeight());

        // 72 floats give room for 24 vertices in the x/y/one layout, leaving space for vertices
        // that clipping adds.
        float[] POLY_apply = new float[12 * 6];

        // The corners are (0,0), (0,h), (w,h), (w,0), stored as four x values, four y values and
        // four ones.
        float[] POLY = new float[]{
            0, 0, asFloat(srcRect.size.width), asFloat(srcRect.size.width),
            0, asFloat(srcRect.size.height), asFloat(srcRect.size.height), 0,
            1, 1, 1, 1
        };

        for (int i = 0; i < POLY_apply.length && i < POLY.length; ++i) {
            POLY_apply[i] = POLY[i];
        }

        float[] POLY_res = new float[12 * 6];

        float[] POLY_UV = new float[]{
            0, 0, asFloat(srcRect.size.width), asFloat(srcRect.size.width),
            0, asFloat(srcRect.size.height), asFloat(srcRect.size.height), 0,
            1, 1, 1, 1
        };

        for (int i = 0; i < POLY_res.length && i < POLY_UV.length; ++i) {
            POLY_res[i] = POLY_UV[i];
        }

        float[] CLIP_TMP0 = new float[12 * 6];
        float[] POLY_TMP = new float[12 * 6];

        // axis-aligned case: clip the quad against the clip rectangle directly
        if (mat[1] == 0 && mat[3] == 0 && mat[0] != 0 && mat[4] != 0) {
            // Axis-aligned case with nonzero scale: each corner is clamped per axis, and its
            // source coordinate moves by the clamped screen distance divided by the scale. For
            // example, with scale 2, offset -10 and a left clip of 0, u=0 maps to -10, so u
            // becomes 5 and the screen x becomes 0.
            for (int i = 0; i < 4; ++i) {
                //transform around and compare.
                POLY_TMP[resArg(i, 0, 4)] = POLY_res[resArg(i, 0, 4)] * mat[0] + mat[2];
                if (POLY_TMP[resArg(i, 0, 4)] < screenRect.getLeft()) {
                    POLY_res[resArg(i, 0, 4)] += (screenRect.getLeft() - POLY_TMP[resArg(i, 0, 4)]) / mat[0];
                    POLY_TMP[resArg(i, 0, 4)] = asFloat(screenRect.getLeft());
                } else {
                    if (POLY_TMP[resArg(i, 0, 4)] > screenRect.getRight()) {
                        POLY_res[resArg(i, 0, 4)] -= (POLY_TMP[resArg(i, 0, 4)] - screenRect.getRight()) / mat[0];
                        POLY_TMP[resArg(i, 0, 4)] = asFloat(screenRect.getRight());
                    }

                }

                POLY_TMP[resVal(i, 0, 4)] = POLY_res[resVal(i, 0, 4)] * mat[4] + mat[5];
                if (POLY_TMP[resVal(i, 0, 4)] < screenRect.getTop()) {
                    POLY_res[resVal(i, 0, 4)] += (screenRect.getTop() - POLY_TMP[resVal(i, 0, 4)]) / mat[4];
                    POLY_TMP[resVal(i, 0, 4)] = asFloat(screenRect.getTop());
                } else {
                    if (POLY_TMP[resVal(i, 0, 4)] > screenRect.getBottom()) {
                        POLY_res[resVal(i, 0, 4)] -= (POLY_TMP[resVal(i, 0, 4)] - screenRect.getBottom()) / mat[4];
                        POLY_TMP[resVal(i, 0, 4)] = asFloat(screenRect.getBottom());
                    }

                }
            }

            //extra check. some images has very small size and draw without texture
            float dx = POLY_TMP[resArg(2, 0, 4)] - POLY_TMP[resArg(0, 0, 4)];
            float dy = POLY_TMP[resArg(2, 1, 4)] - POLY_TMP[resArg(0, 1, 4)];

            // dx and dy are corner 2 minus corner 0 after clamping; if either is under one pixel,
            // nothing is drawn.
            if ((dx < 1 && dx > -1)
                    || (dy < 1 && dy > -1)) {
                return;
            }

            // Both the screen quad and the source quad are split into triangles (0,1,2) and
            // (2,3,0).
            triangulateQuad(POLY_TMP, CLIP_TMP0);
            triangulateQuad(POLY_res, POLY_apply);
            return;

        }

        // 12 is the length in the three-floats-per-vertex convention, so four vertices.
        Matrix.multiply(POLY_apply, 6 * 2, mat, POLY_TMP);

        // Four half-plane cuts alternate between the two buffers: keep x >= left, x <= right, y >=
        // top, y <= bottom. A length under 9 means fewer than three vertices remain.
        int len = cutPolygon(POLY_TMP, 6 * 2, asFloat(screenRect.point.x), 0, false, CLIP_TMP0);

        if (len < 9) {
            return;
        }

        len = cutPolygon(CLIP_TMP0, len, asFloat(screenRect.point.x + screenRect.size.width), 0, true, POLY_TMP);

        if (len < 9) {
            return;
        }

        len = cutPolygon(POLY_TMP, len, asFloat(screenRect.point.y), 1, false, CLIP_TMP0);

        if (len < 9) {
            return;
        }

        len = cutPolygon(CLIP_TMP0, len, asFloat(screenRect.point.y + screenRect.size.height), 1, true, POLY_TMP);

        if (len < 9) {
            return;
        }

        float[] m = new float[9];

        // The clipped screen polygon is fan-triangulated and then mapped back through the inverse
        // matrix to get a source coordinate for each vertex.
        Matrix.invertMatrix(mat, m);
        len = triangulatePolygon(POLY_TMP, len, CLIP_TMP0);

        Matrix.multiply(CLIP_TMP0, len, m, POLY_apply);

    }

    public void drawImage_DELME(RenderContext context, GameImage gimage, int x, int y, int anchor, int transform, boolean bAddXOffsetToClip) {
        // Shifts by the anchor, clips to the destination box, and draws the whole pre-transformed
        // atlas offset so the region lands at (x, y). The clip saved here is restored at the end.
        Graphics g2 = context.graphics;

        int clipX = g2.getClipX();
        int clipY = g2.getClipY();
        int clipWidth = g2.getClipWidth();
        int clipHeight = g2.getClipHeight();

        if (transform == Sprite.TRANS_NONE || transform == Sprite.TRANS_MIRROR || transform == Sprite.TRANS_ROT180) {
            if ((anchor & Graphics.HCENTER) != 0) {
                x -= gimage.width >> 1;
            } else if ((anchor & Graphics.RIGHT) != 0) {
                x -= gimage.width;
            }
            if ((anchor & Graphics.VCENTER) != 0) {
                y -= gimage.height >> 1;
            } else if ((anchor & Graphics.BOTTOM) != 0) {
                y -= gimage.height;
            }
        } else if (transform == Sprite.TRANS_ROT90 || transform == Sprite.TRANS_ROT270) {
            if ((anchor & Graphics.HCENTER) != 0) {
                x -= gimage.height >> 1;
            } else if ((anchor & Graphics.RIGHT) != 0) {
                x -= gimage.height;
            }
            if ((anchor & Graphics.VCENTER) != 0) {
                y -= gimage.width >> 1;
            } else if ((anchor & Graphics.BOTTOM) != 0) {
                y -= gimage.width;
            }
        }

        if (transform == Sprite.TRANS_NONE) {
            g2.clipRect(x, y, gimage.width, gimage.height);
            // For example, a region at atlas (30,40) drawn at (100,100) puts the atlas at (70,60);
            // clipRect hides everything else.
            g2.drawImage(image, x - gimage.xOffset, y - gimage.yOffset,
                    Graphics.TOP | Graphics.LEFT);
        } else if (transform == Sprite.TRANS_MIRROR) {
            g2.clipRect(x, y, gimage.width, gimage.height);
            // In the mirrored atlas, the region's left edge sits at imageWidth - xOffset - width.
            g2.drawImage(imageMirror,
                    x - (imageWidth - gimage.xOffset - gimage.width), y - gimage.yOffset,
                    Graphics.TOP | Graphics.LEFT);
        } else if (transform == Sprite.TRANS_ROT180) {
            g2.clipRect(x, y, gimage.width, gimage.height);
            g2.drawImage(imageLeft,
                    x - imageLeft.getWidth() + gimage.xOffset + gimage.width, y - imageLeft.getHeight() + gimage.yOffset + gimage.height,
                    Graphics.TOP | Graphics.LEFT);
        } else if (transform == Sprite.TRANS_ROT90) {
            g2.clipRect(x, y, gimage.width, gimage.height);
            g2.drawImage(imageDown, x - (imageHeight - gimage.yOffset - gimage.height), y - gimage.xOffset,
                    Graphics.TOP | Graphics.LEFT);
        } else if (transform == Sprite.TRANS_ROT270) {
            g2.clipRect(x, y, gimage.width, gimage.height);
            g2.drawImage(imageUp, x - gimage.yOffset, y - (imageWidth - gimage.xOffset - gimage.width),
                    Graphics.TOP | Graphics.LEFT);
        }

        // Also runs for transforms with no branch above, which draw nothing.
        g2.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Negative indices are clamped to 0, and the return value is frameIdx + 1, wrapping to 0 after
     * the last frame. For example, frame 4 of 5 returns 0.
     */
    public int drawAnimationWithMatrix(RenderContext context, int id, int x, int y, int frameIdx, final float[] matrix, int mask) {
        int rframe = 0;

        Animation anim = animations[id];

        if (frameIdx < 0) {
            frameIdx = 0;
        }

        Animation.AnimationFrame frame = anim.getFrame(frameIdx);

        int layersCount = frame.getLayerCount();
        for (int i = 0; i < layersCount; ++i) {
            Animation.AnimationFrameLayer layer = frame.getLayer(i);
            // Bit 15 of spriteIndex flags a horizontal flip; the low 15 bits pick the region.
            GameImage image = items[layer.spriteIndex & 0x7FFF];

            // A layer with mask 0 always draws; otherwise it draws only when it shares a bit with
            // the caller's mask.
            if (layer.mask == 0 || (layer.mask & mask) != 0) {
                boolean colorModulationEnabled = false;
                // Alpha is applied only when modulation was off; if it was already on, the
                // existing colour is kept and is not touched afterwards.
                if (layer.alpha != 255 && !context.isColorModulationEnabled()) {
                    colorModulationEnabled = true;
                    context.setColorModulationEnabled(true);
                    context.setColorRGBA(255, 255, 255, layer.alpha);

                }

                float[] m = matrix;

                if ((layer.spriteIndex & 0x8000) != 0) {
                    // A flip is combined in as a scale of -1 on x before the layer's own matrix is
                    // applied.
                    m = Matrix.multiply(m, Matrix.getScaleMatrix(-1, 1));
                }

                drawImage(context, image, x, y, Matrix.multiply(layer.matrix, m));

                if (layer.alpha != 255 && colorModulationEnabled) {
                    context.setColorModulationEnabled(false);
                }

            }

        }

        rframe = frameIdx + 1;

        if (rframe >= anim.getFramesCount()) {
            rframe = 0;
        }

        return rframe;

    }

    public int drawAnimation(RenderContext context, int id, int x, int y, int frameIdx, int mask, boolean bAddXOffsetToClip) {
        return drawAnimation(context, animations[id], x, y, frameIdx, mask, bAddXOffsetToClip);
    }

    /**
     * Wraps the index by modulo (7 in a 5-frame animation gives 2), skips layers with alpha 0, and
     * returns the frame to draw next time.
     */
    public int drawAnimation(RenderContext context, Animation anim, int x, int y, int frameIdx, int mask, boolean bAddXOffsetToClip) {
        int rframe = 0;

        if (frameIdx < 0) {
            frameIdx = 0;
        }

        if (frameIdx >= anim.getFramesCount()) {
            frameIdx %= anim.getFramesCount();
        }

        Animation.AnimationFrame frame = anim.getFrame(frameIdx);

        int layersCount = frame.getLayerCount();
        for (int i = 0; i < layersCount; ++i) {
            Animation.AnimationFrameLayer layer = frame.getLayer(i);
            if (layer.alpha != 0) {
                GameImage image = items[layer.spriteIndex & 0x7FFF];

                if (layer.mask == 0 || (layer.mask & mask) != 0) {
                    boolean colorModulationEnabled = false;
                    if (context.isColorModulationEnabled()) {
                        // Keeps the current RGB and replaces only the alpha byte, e.g. 0x80FF0000
                        // with alpha 0x40 gives 0x40FF0000. This colour is not restored
                        // afterwards.
                        context.setColorRGBA(context.getColorRGBA() & 0x00FFFFFF | ((layer.alpha & 0xFF) << 24));
                    } else {
                        colorModulationEnabled = true;
                        context.setColorModulationEnabled(true);
                        context.setColorRGBA(255, 255, 255, layer.alpha);
                    }

                    drawImage(context, image, x, y, layer.matrix);

                    if (colorModulationEnabled) {
                        context.setColorModulationEnabled(false);
                    }

                }
            }

        }

        // The counter lives on the shared frame object. With a drawCountMax of 3, two calls return
        // the same index and the third resets the counter and returns the next one.
        frame.setDrawCount(frame.getDrawCount() + 1);

        if (frame.getDrawCount() >= frame.getDrawCountMax()) {
            frame.setDrawCount(0);

            ++frameIdx;
            if (frameIdx >= anim.getFramesCount()) {
                frameIdx = 0;
            }

            rframe = frameIdx;
        } else {
            rframe = frameIdx;
        }

        return rframe;

    }

    public Animation getAnimation(int id) {
        return animations[id];
    }

    public int getAnimationsCount() {
        return animations.length;
    }

    //---------------------- CLIPPING ----------------------//
    float polyArg(int idx, float[] poly, int field, int pLength) {
        // Layout is xs at [0,p), ys at [p,2p), ones at [2p,3p). field 0 reads x and field 1 reads
        // y. A negative index wraps once, so -1 with p=4 reads vertex 3.
        int fieldOffset = field * pLength;
        return idx >= 0 ? poly[fieldOffset + idx % pLength]
                : poly[fieldOffset + ((idx + pLength) % pLength)];
    }

    float polyVal(int idx, float[] poly, int field, int pLength) {
        // Reads the other axis from the one polyArg reads, so the same code clips both vertically
        // and horizontally.
        int fieldOffset = ((field + 1) % 2) * pLength;
        return idx >= 0 ? poly[fieldOffset + idx % pLength]
                : poly[fieldOffset + ((idx + pLength) % pLength)];
    }

    int resArg(int idx, int field, int pLength) {
        // Write index into the same layout; idx must not be negative.
        int fieldOffset = field * pLength;
        return fieldOffset + idx % pLength;
    }

    int resVal(int idx, int field, int pLength) {
        int fieldOffset = ((field + 1) % 2) * pLength;
        return fieldOffset + idx % pLength;
    }

    int resOne(int idx, int pLength) {
        int fieldOffset = pLength * 2;
        return fieldOffset + idx % pLength;
    }

    boolean predSkip(int idx, boolean inverce, float divNum,
            float[] poly, int field, int pLength) {
        // True for a vertex outside the kept side: x < divNum normally, or x > divNum when inverce
        // is set.
        if (inverce) {
            return polyArg(idx, poly, field, pLength) > divNum;
        }

        return polyArg(idx, poly, field, pLength) < divNum;
    }

    boolean predAdd(int idx, boolean inverce, float divNum,
            float[] poly, int field, int pLength) {
        // The exact complement of predSkip, so a vertex on the line is kept.
        if (inverce) {
            return polyArg(idx, poly, field, pLength) <= divNum;
        }

        return polyArg(idx, poly, field, pLength) >= divNum;
    }

    boolean predSplit(int idx, boolean inverce, float divNum,
            float[] poly, int field, int pLength) {

        // True only when the edge from idx to idx+1 strictly crosses divNum; an endpoint lying on
        // the line does not count.
        return (polyArg(idx, poly, field, pLength) - divNum)
                * (polyArg(idx + 1, poly, field, pLength) - divNum) < 0;
    }

    int cutPolygon(float[] poly, int polyLength, float divNum,
            int field, boolean inverce,
            float[] buff) {
        float x0, y0, x1, y1;
        // The first pass only counts output vertices, because ys are written at offset cCount and
        // that stride must be known before the second pass writes.
        int vCount = polyLength / 3;
        int cCount = 0;

        int idx = 0;

        while (idx < vCount) {
            //determine next divergent point
            while (predSkip(idx, inverce, divNum, poly, field, vCount)
                    && idx < vCount) {
                // The predicate runs before the bound test; the modulo in polyArg keeps index
                // vCount in range.
                idx++;
            }

            if (idx < vCount) {
                if (predSplit(idx - 1, inverce, divNum, poly, field, vCount)) {
                    ++cCount;
                }

                while (predAdd(idx, inverce, divNum, poly, field, vCount)
                        && idx < vCount) {
                    ++cCount;
                    ++idx;
                }

                if (predSplit(idx - 1, inverce, divNum, poly, field, vCount)) {
                    ++cCount;
                }

            }

        }

        for (int i = 0; i < cCount; ++i) {
            buff[resOne(i, cCount)] = 1;
        }

        idx = 0;

        int bid = 0;

        // For example, square (0,0),(0,10),(10,10),(10,0) cut to x >= 5 yields
        // (5,10),(10,10),(10,0),(5,0), and the method returns 12.
        while (idx < vCount) {
            //determine next divergent point
            while (predSkip(idx, inverce, divNum, poly, field, vCount)
                    && idx < vCount) {
                ++idx;
            }

            if (idx < vCount) {
                if (predSplit(idx - 1, inverce, divNum, poly, field, vCount)) {
                    //calculate z
                    x0 = polyArg(idx - 1, poly, field, vCount);
                    y0 = polyVal(idx - 1, poly, field, vCount);
                    x1 = polyArg(idx, poly, field, vCount);
                    y1 = polyVal(idx, poly, field, vCount);

                    // predSplit puts x0 and x1 on opposite sides of divNum, so they differ and the
                    // division is defined.
                    float z = linearYByX(divNum, x0, y0, x1, y1);

                    buff[resArg(bid, field, cCount)] = divNum;
                    buff[resVal(bid, field, cCount)] = z;
                    ++bid;
                }

                while (predAdd(idx, inverce, divNum, poly, field, vCount)
                        && idx < vCount) {
                    buff[resArg(bid, field, cCount)] = polyArg(idx, poly, field, vCount);
                    buff[resVal(bid, field, cCount)] = polyVal(idx, poly, field, vCount);
                    ++bid;
                    ++idx;
                }

                if (predSplit(idx - 1, inverce, divNum, poly, field, vCount)) {
                    x0 = polyArg(idx - 1, poly, field, vCount);
                    y0 = polyVal(idx - 1, poly, field, vCount);
                    x1 = polyArg(idx, poly, field, vCount);
                    y1 = polyVal(idx, poly, field, vCount);

                    float z = linearYByX(divNum, x0, y0, x1, y1);

                    buff[resArg(bid, field, cCount)] = divNum;
                    buff[resVal(bid, field, cCount)] = z;
                    ++bid;
                }

            }

        }

        return cCount * 3;

    }

    int triangulateQuad(float[] poly, float[] buff) {
        // Writes triangles (0,1,2) and (2,3,0) with stride 6; at i=5, index 4 wraps back to vertex
        // 0.
        for (int i = 0; i < 6; ++i) {
            if (i < 3) {
                buff[resArg(i, 0, 6)] = polyArg(i, poly, 0, 4);
                buff[resVal(i, 0, 6)] = polyVal(i, poly, 0, 4);

            } else {
                buff[resArg(i, 0, 6)] = polyArg(i - 1, poly, 0, 4);
                buff[resVal(i, 0, 6)] = polyVal(i - 1, poly, 0, 4);

            }

            buff[resOne(i, 6)] = 1.0f;

        }

        return 3 * 6;
    }

    int triangulatePolygon(float[] poly, int polyLen, float[] buff) {
        int id, bid, dstBID;
        int vCount = polyLen / 3;

        float centerX, centerY;

        // A polygon with fewer than four vertices is copied as is, because its stride already
        // equals vCount.
        if (vCount < 4) {
            dstBID = vCount * 3;
            for (id = 0; id < dstBID; ++id) {
                buff[id] = poly[id];
            }
            return dstBID;

        } else if (vCount == 4) {
            return triangulateQuad(poly, buff);
        }

        centerX = centerY = 0;

        // calculate center
        for (id = 0; id < vCount; ++id) {
            // Averages the vertices to get the fan centre, which lies inside convex output such as
            // half-plane clips produce.
            centerX += polyArg(id, poly, 0, vCount);
            centerY += polyVal(id, poly, 0, vCount);
        }

        centerX /= vCount;
        centerY /= vCount;

        dstBID = vCount * 3;
        // build triangulated polygon
        for (id = 0; id < vCount; ++id) {
            bid = id * 3;
            buff[resArg(bid, 0, dstBID)] = polyArg(id, poly, 0, vCount);
            buff[resVal(bid, 0, dstBID)] = polyVal(id, poly, 0, vCount);
            buff[resOne(bid, dstBID)] = 1;

            buff[resArg(bid + 1, 0, dstBID)] = centerX;
            buff[resVal(bid + 1, 0, dstBID)] = centerY;
            buff[resOne(bid + 1, dstBID)] = 1;

            buff[resArg(bid + 2, 0, dstBID)] = polyArg(id + 1, poly, 0, vCount);
            buff[resVal(bid + 2, 0, dstBID)] = polyVal(id + 1, poly, 0, vCount);
            buff[resOne(bid + 2, dstBID)] = 1;

        }

        // A pentagon gives 15 output vertices, so 45.
        return 3 * dstBID;
    }

    //-------------------- END of CLIPPING ---------------------//
    static float linearYByX(float z, float x0, float y0, float x1, float y1) {
        // Evaluates the line through (x0,y0) and (x1,y1) at z; for example, z=5 between (0,0) and
        // (10,20) gives 10.
        return (z - x0) / (x1 - x0) * (y1 - y0) + y0;
    }

    private final float asFloat(float value) {
        // Identity; int arguments widen to float at the call site.
        return value;

    }

    int ARGB2ABGR(int pixel) {
        // Swaps the red and blue bytes and keeps alpha and green, so 0xFF112233 becomes
        // 0xFF332211.
        return (pixel & 0x000000FF) << 16 | (pixel & ~0x00FF00FF | (pixel & 0x00FF0000) >> 16);
    }

    public void suspend() {
    }

    private void reset() {
        // Called at the start of every init, so a reload fully replaces previous regions,
        // animations, image and names.
        fileName = null;
        items = null;
        imageMirror = null;
        imageLeft = null;
        imageDown = null;
        imageUp = null;
        image = null;
        imageHeight = 0;
        imageWidth = 0;

        animations = null;

        names.items.clear();
    }

}
