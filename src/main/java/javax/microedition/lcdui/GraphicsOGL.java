/*
 * Draws MIDP Graphics calls through OpenGL ES 1.x by batching them instead of issuing one GL call
 * per primitive. Each drawing method adds the translation, calls initFrame if the frame is not set
 * up yet, and hands the primitive to the single static RenderBuffer. That buffer keeps an ordered
 * command list plus per-kind vertex arrays in 16.16 fixed point, and replays runs of the same kind
 * (and texture) as one glDrawArrays when it flushes. Painting runs either as init, then
 * beginPaint/endPaint around each frame on its own EGL surface, or as
 * beginGLFrame_NoMIDPLayerMode/endGLFrame_NoMIDPLayerMode inside a host GL frame, where initFrame
 * and deinitFrame save and restore the host's matrices and state. Image textures are built lazily
 * from bitmaps padded to power-of-two sizes, and deletions go through a queue that is drained
 * before new textures are made. Almost all state is static, so every instance shares one GL
 * object, clip rectangle and batch.
 */
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.util.Log;
import android.view.SurfaceHolder;

import com.jalrorel.sdk.Strings;
import com.jalrorel.sdk.Utils;
import com.jalrorel.sdk.android.AppCtrl;

import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.Vector;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;
import javax.microedition.midlet.MidletAppConfig;

/**
 * Graphics backed by the shared static GL state below. Only the color modulation flag and a few
 * scratch ints belong to an instance.
 */
@SuppressWarnings("deprecation")
public class GraphicsOGL extends AndroidExtendedGraphics {

	private static final String DEBUG_TAG = "OGL_GRAPHX";

	/**
	 * Scratch rectangle reused by setClip and clipRect so neither allocates, in translated screen
	 * coordinates.
	 */
	private static final Rect tmpRect1 = new Rect();

	/**
	 * Number of fractional bits in the 16.16 fixed-point values sent to GL, so pixel 3 becomes 3
	 * << 16 = 196608.
	 */
	protected static final int PRESISION = 16;
	/**
	 * Value 1.0 in that 16.16 format, equal to 1 << PRESISION.
	 */
	protected static final int FIXED_1 = 65536;

	/**
	 * Cleared by init and deinitFrame and set by initFrame; every drawing entry point calls
	 * initFrame while it is false.
	 */
	private static boolean bFrameInited = false;
	/**
	 * Makes initGlobal run only on the first initFrame that has a GL object.
	 */
	private static boolean bGlobalInited = false;

	/**
	 * Holds the host's GL state while this class draws; saved in initFrame and restored in
	 * deinitFrame, only outside MIDP layer mode.
	 */
	private static final GLState glState = new GLState();

	/**
	 * Cache of the last bound texture name, so bindTexture skips redundant glBindTexture calls.
	 */
	private static int currentTexture = 0;
	/**
	 * False forces the next bindTexture to bind even for the cached name. It is cleared at frame
	 * start and after createTexture binds directly.
	 */
	private static boolean currentTextureSet = false;

	/**
	 * Picks initGL_TexExt over initGL_Polyg in initFrame. initGlobal sets it to false before that
	 * choice is first made, so the polygon path is the one that runs.
	 */
	private static boolean useDrawTexOES = true;
	private static boolean useGL11 = true;

	/**
	 * The single batch that all instances feed; it is flushed by endPaint,
	 * endGLFrame_NoMIDPLayerMode, checkBuffers and the scissor steps.
	 */
	private static final RenderBuffer renderBuffer = new RenderBuffer();

	/**
	 * Glyph atlas built on first drawString by generateFont, together with the font it was
	 * rendered from.
	 */
	private static Image imgFont = null;
	private static Font fFont = null;
	private static final String abc = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"
			+ "0123456789!?,.:;@#$%^&*(){}[]_|-+=/\\ ";
	/**
	 * Maps each atlas character to {x, y, width, height} inside imgFont.
	 */
	private static final HashMap<Character, int[]> fontMap = new HashMap<Character, int[]>();

	/**
	 * True only between the end of init and destroy; queueTextureToDelete ignores requests and
	 * isGLInited reports false while it is false.
	 */
	public static boolean bStateReady = false;
	/**
	 * When false, deinitFrame returns at once, so the GL setup done by initFrame stays in place
	 * across frames.
	 */
	private static boolean bInitEveryFrame = true;

	/**
	 * EGL objects created by initGL; gl is also replaced by whatever GL object
	 * beginGLFrame_NoMIDPLayerMode receives.
	 */
	private static GL11 gl = null;
	private static EGL10 egl = null;
	private static EGLDisplay display = null;
	private static EGLSurface surface = null;
	private static EGLContext glc = null;

	/**
	 * Set by endPaint when eglGetError reports a lost context, for the caller to act on.
	 */
	public static boolean bNeedReinitGL = false;
	public static boolean bNeedResetTextures = false;

	/**
	 * Crop rectangle {x, y, w, h} written by createTexture as {0, imgHeight, imgWidth,
	 * -imgHeight}; the negative height flips the crop vertically.
	 */
	private static final int[] mCropWorkspace = new int[4];
	private static final int[] mTextureNameWorkspace = new int[1];

	/**
	 * Paint and Canvas reused by createTexture to copy each source bitmap into its padded bitmap.
	 */
	private static final Paint paintOGL = new Paint();
	private static final android.graphics.Canvas canvasOGL = new android.graphics.Canvas();

	public static int screenWidth;
	public static int screenHeight;

	/**
	 * Current clip in translated screen coordinates; setClip, clipRect, beginPaint and initFrame
	 * write it, and every add method tests against it.
	 */
	protected static final Rect clipRect = new Rect(0, 0, 0, 0);
	/**
	 * Whole-screen rectangle {0, 0, screenWidth, screenHeight}; a clip equal to it skips the
	 * clipping work in the render buffers.
	 */
	protected static final Rect screenRect = new Rect(0, 0, 0, 0);

	/**
	 * Results of the last createTexture call, copied into the image by initImageTexture right
	 * after, so nothing may call createTexture in between.
	 */
	private static int texWidth = 0;
	private static int texHeight = 0;
	private static int imgWidth = 0;
	private static int imgHeight = 0;

	/**
	 * One-element array for glDeleteTextures in deleteTexture; it is also that method's lock.
	 */
	private static final int[] texturesToDelete = new int[1];

	/**
	 * Capacity of the deferred delete queue; queueTextureToDelete drains it when all 200 slots are
	 * taken.
	 */
	protected static final int TEXTURES_TO_DELETE_QUEUE_SIZE = 200;
	/**
	 * updateImage drains the queue once more than this many names are pending.
	 */
	protected static final int TEXTURES_TO_FORCE_DELETE = 100;
	protected static final int[] texturesToDeleteQueue = new int[TEXTURES_TO_DELETE_QUEUE_SIZE];
	/**
	 * Count of valid names at the front of texturesToDeleteQueue, which is also the next write
	 * index.
	 */
	protected static int texturesToDeleteQueue_pointer = 0;
	protected static final Vector<ImageOGL> imagesToCreateTextures = new Vector<ImageOGL>();
	/**
	 * Textures walked by queueActiveTexturesToDelete and resetTextures under a lock on this
	 * Vector.
	 */
	protected static final Vector<TextureInfo> activeTextures = new Vector<TextureInfo>();

	/**
	 * Only stored and reported by the color modulation methods below.
	 */
	private boolean bColorModulationEnabled = false;

	int sprite_x = 0;
	int sprite_y = 0;
	int final_w = 0;
	int final_h = 0;
	int rotate_angle = 0;
	boolean flip = false;
	int flip_delta = 0;
	int tmp = 0;

	@Override
	public void setColor(int red, int green, int blue) {
		// The color is read back through getColor after super stores it, so GL gets the same
		// packed value that later batched primitives read.
		super.setColor(red, green, blue);
		int color = getColor();
		// Each 8-bit channel is scaled to 0..1, so 0xFF8000 gives 1.0, about 0.502 and 0.0.
		// Batched shapes take their color from getColor at add time, not from this GL color.
		gl.glColor4f(((color >> 16) & 0xFF) / 255.0f,
				((color >> 8) & 0xFF) / 255.0f, ((color) & 0xFF) / 255.0f, 0.0f);
	}

	@Override
	public void setColor(int color) {
		super.setColor(color);
		int c = getColor();
		gl.glColor4f(((c >> 16) & 0xFF) / 255.0f,
				((c >> 8) & 0xFF) / 255.0f, ((c) & 0xFF) / 255.0f, 0.0f);
	}

	@Override
	public void setClip(int x, int y, int width, int height) {
		// The frame must be set up first, because initFrame resets clipRect to the whole screen
		// and would undo a clip set before it.
		if (!bFrameInited)
			initFrame();
		x += iTranslateX;
		y += iTranslateY;
		tmpRect1.set(x, y, x + width, y + height);
		// The new clip replaces the old one and is bounded only by the screen; setIntersect leaves
		// clipRect unchanged when the rectangles don't overlap. Example: setClip(-10, -10, 50, 50)
		// with no translation on a 240x320 screen gives 0,0 to 40,40.
		if (width < 0 || height < 0 || !clipRect.setIntersect(screenRect, tmpRect1)) {
			// A negative size or an off-screen clip falls back to a 1x1 clip at the origin instead
			// of keeping the old clip.
			clipRect.set(0, 0, 1, 1);
		}
		setClipRect();
	}
	
	@Override
	public void clipRect(int x, int y, int width, int height) {
		if (!bFrameInited)
			initFrame();
		x += iTranslateX;
		y += iTranslateY;
		tmpRect1.set(x, y, x + width, y + height);
		// Intersects with the current clip rather than the screen, so repeated calls can only
		// shrink the clip.
		if (width < 0 || height < 0 || !clipRect.setIntersect(clipRect, tmpRect1)) {
			clipRect.set(0, 0, 1, 1);
		}
		setClipRect();
	}

	@Override
	public void drawImage(Image img, int x, int y, int anchor)
			throws IllegalArgumentException, NullPointerException {
		// The whole image is drawn as a region with transform 0 (none).
		drawRegion((Image) img, 0, 0, img.getWidth(), img.getHeight(), 0, x, y,
				anchor);
	}
	
	/**
	 * Casts to ImageOGL, so any other Image subclass throws ClassCastException here. It drains the
	 * delete queue once more than 100 names are pending, and it rebuilds the texture when the
	 * bitmap changed or the texture was deleted or reset.
	 */
	private static final ImageOGL updateImage(Image src) {
		if (texturesToDeleteQueue_pointer > TEXTURES_TO_FORCE_DELETE)
			deleteQueuedTextures();
		ImageOGL img = (ImageOGL) src;
		if (img.bUpdated || !img.textureInfo.textureActive) {
			initImageTexture(img);
		}
		return img;
	}

	public static void bindTexture(int id) {
		// Binds only when the name differs from the cache or the cache was invalidated.
		if (id != currentTexture || !currentTextureSet) {
			currentTexture = id;
			currentTextureSet = true;
			gl.glBindTexture(GL10.GL_TEXTURE_2D, id);
		}
	}

	@Override
	public void drawLine(int x1, int y1, int x2, int y2) {
		// Translation is applied before the line reaches the batch, which works only in screen
		// coordinates.
		x1 += iTranslateX;
		y1 += iTranslateY;
		x2 += iTranslateX;
		y2 += iTranslateY;

		if (!bFrameInited)
			initFrame();
		// The color is captured now, so a later setColor does not change lines already batched.
		renderBuffer.addLine(x1, y1, x2, y2, getColor());
	}
	
	@Override
	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
		x1 += iTranslateX;
		y1 += iTranslateY;
		x2 += iTranslateX;
		y2 += iTranslateY;
		x3 += iTranslateX;
		y3 += iTranslateY;

		if (!bFrameInited)
			initFrame();
		renderBuffer.addTriangle(x1, y1, x2, y2, x3, y3, getColor());
	}

	@Override
	public void fillRect(int x, int y, int width, int height) {
		x += iTranslateX;
		y += iTranslateY;
		if (!bFrameInited)
			initFrame();
		// Passed as corners, not as a size; addRect clips it and splits it into two triangles.
		renderBuffer.addRect(x, y, x + width, y + height, getColor());
	}

	@Override
	public void drawRect(int x, int y, int width, int height) {
		if (!bFrameInited)
			initFrame();
		// Each edge goes through drawLine, which adds the translation, so x and y stay
		// untranslated here.
		drawLine(x, y, x + width, y);
		drawLine(x + width, y, x + width, y + height);
		drawLine(x + width, y + height, x, y + height);
		drawLine(x, y + height, x, y);
	}

	@Override
	public int getClipY() {
		// The clip is stored translated, so the translation is removed to report it in the
		// caller's coordinates.
		return clipRect.top - iTranslateY;
	}

	@Override
	public int getClipHeight() {
		return clipRect.height();
	}

	@Override
	public int getClipX() {
		return clipRect.left - iTranslateX;
	}

	@Override
	public int getClipWidth() {
		return clipRect.width();
	}
	
	@Override
	public void drawRoundRect(int x, int y, int width, int height,
			int arcWidth, int arcHeight) {
		// Arc sizes are ignored, and the outline is drawn as a plain rectangle.
		drawRect(x, y, width, height);
	}
	
	@Override
	public void fillRoundRect(int x, int y, int width, int height,
			int arcWidth, int arcHeight) {
		// Arc sizes are ignored, and a plain filled rectangle is drawn.
		fillRect(x, y, width, height);
	}
	
	@Override
	public void drawRegion(Image image, int srcX, int srcY, int width,
			int height, int transform, int dstX, int dstY, int anchor) {
		// initFrame runs before updateImage so the texture is built with the frame's GL object in
		// place.
		if (!bFrameInited) initFrame();
		ImageOGL img = updateImage(image);
		if (img == null) return;
		
		// Only the destination is translated; srcX and srcY stay in image pixels.
		dstX += iTranslateX;
		dstY += iTranslateY;
		renderBuffer.addImage(img, srcX, srcY, width, height, transform, dstX, dstY, anchor);
	}

	@Override
	public void drawString(String str, int x, int y, int anchor) {
		if (str == null)
			return;
		if (imgFont == null)
			generateFont();
		// The anchor is applied here from the atlas font's metrics. Example: "Hi" 12 pixels wide,
		// HCENTER at x = 100, starts at x = 94.
		if ((anchor & HCENTER) == HCENTER)
			x -= fFont.stringWidth(str) >> 1;
		if ((anchor & RIGHT) == RIGHT)
			x -= fFont.stringWidth(str);
		// BASELINE is approximated as half the font height above y.
		if ((anchor & BASELINE) == BASELINE)
			y -= fFont.getHeight() >> 1;
		if ((anchor & BOTTOM) == BOTTOM)
			y -= fFont.getHeight();
		// Characters missing from fontMap are skipped and do not advance x.
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			int[] frame = fontMap.get(ch);
			if (frame != null) {
				// Glyphs are drawn top-left anchored, since the shift made above already applies
				// the anchor.
				drawRegion(imgFont, frame[0], frame[1], frame[2], frame[3], 0,
						x, y, Graphics.TOP | Graphics.LEFT);
				x += frame[2];
			}
		}
	}

	private static final void generateFont() {
		// Glyphs come from the default font, split by Utils.splitText into lines for a width of
		// 128, so the Graphics' current font does not affect drawString.
		Vector<String> ss = Utils.splitText(abc, (fFont = Font.getDefaultFont()), 128, new char[0]);
		// The atlas is 128 pixels wide and one font height tall per line.
		Image img = Image.createImage(128, ss.size() * fFont.getHeight());
		Graphics g = img.getGraphics();
		g.setColor(0x00FFFFFF);
		g.setFont(fFont);
		// x returns to 0 and y moves down one font height for each new line.
		for (int i = 0, x = 0, y = 0; i < ss.size(); i++, x = 0, y += fFont.getHeight()) {
			String line = ss.elementAt(i);
			for (int j = 0; j < line.length(); j++) {
				// The array goes into fontMap before its height is filled in; the map holds the
				// same array, so the height written below is seen there.
				int[] frame = new int[] { x, y, 0, 0 };
				char ch = line.charAt(j);
				frame[2] = fFont.stringWidth(String.valueOf(ch));
				g.drawChar(ch, x, y, Graphics.TOP | Graphics.LEFT);
				fontMap.put(ch, frame);
				frame[3] = fFont.getHeight();
				x += frame[2];
			}
		}
		imgFont = img;
	}

	
	/**
	 * The flag is stored as bInitEveryFrame: init passes false, which turns deinitFrame into a
	 * no-op.
	 */
	public static final void setScreenSize_LIB(int w, int h, boolean singleInit) {
		bInitEveryFrame = singleInit;
		screenWidth = w;
		screenHeight = h;
		screenRect.set(0, 0, w, h);
	}
	
	/**
	 * Frames still to skip after the host's GL object changed.
	 */
	private static int beginGLFrame_NoMIDPLayerMode_skip = 0;

	public static final boolean beginGLFrame_NoMIDPLayerMode(GL11 g) {
		// A different GL object means the old texture names are stale, so every texture is marked
		// inactive and rebuilt on first use. The skip count comes from the "lib.gl_reset_skip"
		// property, default 4.
		if (gl != g) {
			resetTextures();
			beginGLFrame_NoMIDPLayerMode_skip = Strings.getProperty("lib.gl_reset_skip", 4);
			renderBuffer.init(g);
		}
		gl = g;
		currentTextureSet = false;
		// With a count of 4 the next three calls return false and the fourth returns true; counts
		// of 0 or 1 return true at once. The batch is cleared only when drawing goes ahead.
		if (beginGLFrame_NoMIDPLayerMode_skip <= 0 || (--beginGLFrame_NoMIDPLayerMode_skip) <= 0) {
			renderBuffer.clear();
			return true;
		}
		return false;
	}

	public static final void endGLFrame_NoMIDPLayerMode() {
		// Flushes what was batched, then lets deinitFrame restore the host's matrices and state.
		renderBuffer.draw();
		renderBuffer.clear();
		deinitFrame();
	}
	
	public static void init(SurfaceHolder holder, int screenWidth, int screenHeight) {
		// Order matters: initGL creates gl, which initFrame and renderBuffer.init both need;
		// passing false keeps the frame set up across frames.
		bFrameInited = false;
		currentTextureSet = false;
		initGL(holder);
		setScreenSize_LIB(screenWidth, screenHeight, false);
		initFrame();
		renderBuffer.init(gl);
		// queueTextureToDelete ignores requests while bStateReady is false, and it is set to true
		// only at the end, so this queues textures only when an earlier init left the state ready.
		queueActiveTexturesToDelete();
		deleteQueuedTextures();
		// Any GL error raised during setup throws a RuntimeException.
		checkGL("init", true);
		bStateReady = true;
	}

	public static void initGL(SurfaceHolder holder) {
		egl = (EGL10) EGLContext.getEGL();
		display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		egl.eglInitialize(display, new int[] {0,0});
		// Attribute list asking for a config with no depth buffer.
		int[] estoreConfig = {EGL10.EGL_DEPTH_SIZE, 0, EGL10.EGL_NONE};
		int[] config_size = { 1 };
		EGLConfig[] egl_config = { null };
		// Only the first matching config is requested and used.
		egl.eglChooseConfig(display, estoreConfig, egl_config, 1, config_size);
		EGLConfig chosenConfig = egl_config[0];
		// The context shares nothing with another context; it and the window surface are made
		// current on this thread.
		glc = egl.eglCreateContext(display, chosenConfig, EGL10.EGL_NO_CONTEXT, null);
		surface = egl.eglCreateWindowSurface(display, chosenConfig, holder, null);
		egl.eglMakeCurrent(display, surface, surface, glc);
		gl = (GL11) glc.getGL();
		checkGL("initGL", true);
	}

	public static void destroy() {
		try {
			if (egl != null && gl != null) {
				Utils.gc();
				// Textures are queued and deleted while bStateReady is still true, because
				// queueTextureToDelete does nothing once it is false.
				queueActiveTexturesToDelete();
				deleteQueuedTextures();
				bStateReady = false;
				deleteQueuedTextures();
				Utils.gc();
		        // Unbinds the context before destroying the surface and context, then ends the
		        // display connection.
		        egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
		        egl.eglDestroySurface(display, surface);
		        egl.eglDestroyContext(display, glc);
		        egl.eglTerminate(display);
		    }
			gl = null;
			egl = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static final void initImageTexture(ImageOGL image) {
		// Returns without change when there is no GL object, no image or no bitmap, so the image
		// keeps its old size values.
		if (gl == null || image == null || image.textureInfo.textureBitmap == null) return;
		// An existing texture is deleted at once rather than queued, before its replacement is
		// made.
		if (image.textureInfo.textureActive) deleteTexture(image.textureInfo);
		if (texturesToDeleteQueue_pointer > 0) deleteQueuedTextures();
    	// createTexture reports its sizes through static fields, read right after.
    	createTexture(image.textureInfo);
        image.texWidth = texWidth;
        image.texHeight = texHeight;
        image.width = imgWidth;
        image.height = imgHeight;
        // Clearing the flag stops updateImage from rebuilding this texture until the image changes
        // again.
        image.bUpdated = false;
	}
	
	public static void createTexture(TextureInfo textureInfo) {
		if (gl == null) {
			Log.e("GL", "GL is NULL");
			return;
		}

		// A new name is generated and bound directly, so the bind cache is invalidated.
		gl.glGenTextures(1, mTextureNameWorkspace, 0);
		int result = mTextureNameWorkspace[0];
		gl.glBindTexture(GL10.GL_TEXTURE_2D, result);
		currentTextureSet = false;
		// Nearest filtering and edge clamping, so pixels are copied without blending at region
		// borders.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL11.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL11.GL_CLAMP_TO_EDGE);
        gl.glTexEnvf(GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_MODE, GL11.GL_REPLACE);
		
        // Sizes start at 2 and double until they reach the bitmap size. Example: a 100x30 bitmap
        // gets a 128x32 texture.
        texWidth = texHeight = 2;
		Bitmap b = textureInfo.textureBitmap;
        imgWidth = b.getWidth();
		imgHeight = b.getHeight();

		while (texWidth < imgWidth)
			texWidth <<= 1;
		while (texHeight < imgHeight)
			texHeight <<= 1;

		// The bitmap is copied into the top-left of a padded bitmap in the configured pixel
		// format, leaving the rest of it empty.
		Bitmap bitmap = Bitmap.createBitmap(texWidth, texHeight, MidletAppConfig.TEXTURES_IMAGE_CONFIG);
		android.graphics.Canvas canvas = canvasOGL;
		canvas.setBitmap(bitmap);
		// The canvas density is matched to the display before drawing, so the copy uses the
		// display density.
		if (canvas.getDensity() != AppCtrl.context.getResources().getDisplayMetrics().densityDpi)
			canvas.setDensity(AppCtrl.context.getResources().getDisplayMetrics().densityDpi);
		
		canvas.drawBitmap(b, 0, 0, paintOGL);
		
		// Uploads the padded bitmap to the bound texture at level 0.
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);

		mCropWorkspace[0] = 0;
		mCropWorkspace[1] = imgHeight;
		mCropWorkspace[2] = imgWidth;
		mCropWorkspace[3] = -imgHeight;

		// GL keeps its own copy after the upload, so the padded bitmap is released at once.
		bitmap.recycle();
		
		// Sets the crop rectangle used by the draw-texture extension.
		gl.glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, mCropWorkspace, 0);

		textureInfo.textureID = result;
		textureInfo.textureActive = true;
		checkGL("GLErr4", false);
	}

	protected static final void deleteTexture(TextureInfo textureInfo) {		
		// Deletes right away, unlike queueTextureToDelete; marking it inactive makes updateImage
		// rebuild it on next use.
		synchronized (texturesToDelete) {
			texturesToDelete[0] = textureInfo.textureID;
			textureInfo.textureActive = false;
			gl.glDeleteTextures(1, texturesToDelete, 0);
		}
	}

	protected static final void deleteQueuedTextures() {
		synchronized (texturesToDeleteQueue) {
			if (texturesToDeleteQueue_pointer > 0) {
				// All pending names are deleted in one call, and the queue is reset to empty.
				gl.glDeleteTextures(texturesToDeleteQueue_pointer,
						texturesToDeleteQueue, 0);
				texturesToDeleteQueue_pointer = 0;
			}
		}
	}

	public static final void queueTextureToDelete(TextureInfo textureInfo) {
		// Ignored before init finishes or after destroy starts, and for textures already inactive,
		// so a name is never queued twice.
		if (!bStateReady) return;
		if (!textureInfo.textureActive) return;
		synchronized (texturesToDeleteQueue) {
			// A full queue is drained first, so the write below stays within 200 slots.
			if (texturesToDeleteQueue_pointer >= texturesToDeleteQueue.length) {
				deleteQueuedTextures();
			}
			// Marked inactive right away, so an image drawn again before the drain gets a new
			// texture.
			textureInfo.textureActive = false;
			texturesToDeleteQueue[texturesToDeleteQueue_pointer++] = textureInfo.textureID;
		}
	}

	protected static final void precreateTextures() {
	}
	
	private static final void queueActiveTexturesToDelete() {
		synchronized (activeTextures) {
			int len = activeTextures.size();
			if (len > 0) {
				for (int i = 0; i < len; i++) {
					TextureInfo textureInfo = activeTextures.get(i);
					// Null entries are skipped.
					if (textureInfo != null)
						queueTextureToDelete(textureInfo);
				}
			}
		}
	}
	
	/**
	 * Marks textures inactive without calling GL, because the old names belong to a GL object no
	 * longer in use; discarding the queue keeps those names from being deleted on the new one.
	 */
	private static final void resetTextures() {
		synchronized (activeTextures) {
			 int len = activeTextures.size();
			if (len > 0) {
				for (int i = 0; i < len; i++) {
					activeTextures.elementAt(i).textureActive = false;
				}
			}
		}
		texturesToDeleteQueue_pointer = 0;
	}
	
	public static final void beginPaint() {
		// Starts a frame by clearing color and depth, resetting the clip to the screen, emptying
		// the batch and invalidating the bind cache.
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		clipRect.set(screenRect);
		renderBuffer.clear();
		currentTextureSet = false;
	}

	public static final void endPaint() {
		// Flushes the batch before the swap, so every queued primitive is in the presented frame.
		renderBuffer.draw();
		renderBuffer.clear();
		egl.eglSwapBuffers(display, surface);
		// A lost context is only flagged here; the caller is expected to check bNeedReinitGL.
		if (egl.eglGetError() == EGL11.EGL_CONTEXT_LOST) {
			System.out.println ("EGL11.EGL_CONTEXT_LOST");
			bNeedReinitGL = true;
		}
	}
	
	public static final void onStart() {
	}

	public static final void onStop() {
	}
	
	//verifies GL status
	public static final boolean isGLInited() {
		// Reads glGetError, which also clears the error flag, so a pending error is reported only
		// once.
		return bStateReady ? (checkGL(null, false)) : false;
	}
	
	//checks GL errors
	public static boolean checkGL(String name, boolean fatal) {
		// A missing GL object counts as error -1, so it is logged and, when fatal, thrown like a
		// real GL error.
		int err = gl != null ? gl.glGetError() : -1;
		if (err != GL10.GL_NO_ERROR) {
			Log.e(DEBUG_TAG, name + " error: " + err);
			if (fatal) {
				throw new RuntimeException("MidletOGL " + name + " error: " + err);
			}
			return false;
		}
		return true;
	}

	private static final void setClipRect() {
	}

	private static final void setClipRect(int x, int y, int w, int h) {
		// Takes width and height, and no translation is added to x and y.
		clipRect.set(x, y, x + w, y + h);
		setClipRect();
	}

	public static final void initFrame() {
		// Does nothing without a GL object, so drawing before init or after destroy sets no state.
		if (bFrameInited || gl == null)
			return;
		if (!bGlobalInited) {
			initGlobal(gl);
			bGlobalInited = true;
		}
		if (!AndroidUtils.bMIDPLayerMode) {
			// Outside MIDP layer mode, the host's state and all three matrices are saved first;
			// deinitFrame pops them in the same modes.
			glState.save(gl);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glPushMatrix();
			gl.glLoadIdentity();
			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glPushMatrix();
			gl.glLoadIdentity();
			gl.glMatrixMode(GL10.GL_TEXTURE);
			gl.glPushMatrix();
			gl.glLoadIdentity();
		}
		// useDrawTexOES is already false after the first initGlobal above, so initGL_Polyg is the
		// path taken.
		if (useDrawTexOES) {
			initGL_TexExt(gl, screenWidth, screenHeight);
		} else {
			initGL_Polyg(gl, screenWidth, screenHeight);
		}
		// Each new frame starts unclipped.
		clipRect.set(screenRect);
		setClipRect();
		bFrameInited = true;
	}

	public static final void deinitFrame() {
		// Returns early unless frames are set up per frame and this frame was set up; clearing the
		// flag makes the next drawing call run initFrame again.
		if (!bInitEveryFrame || !bFrameInited)
			return;
		if (!AndroidUtils.bMIDPLayerMode) {
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glPopMatrix();
			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glPopMatrix();
			gl.glMatrixMode(GL10.GL_TEXTURE);
			gl.glPopMatrix();
			glState.load(gl);
		}
		bFrameInited = false;
	}
	
	private static final void initGlobal(GL10 gl) {
		// Concatenating with "" turns a null glGetString result into the text "null" rather than
		// throwing.
		String extentions = "" + gl.glGetString(GL10.GL_EXTENSIONS);
		String version = "" + gl.glGetString(GL10.GL_VERSION);
		boolean bSoftReneder = ("" + gl.glGetString(GL10.GL_RENDERER)).contains("PixelFlinger");
		boolean bOpenGL_10 = version.contains("1.0");
		if (!bSoftReneder && bOpenGL_10) {
			extentions.contains("vertex_buffer_object");
		}
		if (Strings.getProperty("gl_tex_oes", true)) {
			extentions.contains("GL_OES_draw_texture");
		}
		// Any version string containing "1.0" counts as OpenGL ES 1.0 and turns off useGL11.
		useGL11 = !bOpenGL_10;
		// Forced off whatever the extension checks find, so initFrame never takes the draw-texture
		// path.
		useDrawTexOES = false;
		if (!useGL11) Log.e("[HCSDK] [GL]", "OpenGL 1.0 is not supported!");
	}

	private static void initGL_TexExt(GL10 gl, int screenWidth, int screenHeight) {
		gl.glViewport(0, 0, screenWidth, screenHeight);
		
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Projection with y growing downward and (0, 0) at the top-left, matching MIDP pixel
		// coordinates.
		GLU.gluOrtho2D(gl, 0, screenWidth, screenHeight, 0);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		gl.glEnable(GL10.GL_BLEND);
		// Blending with ONE and ONE_MINUS_SRC_ALPHA expects colors already multiplied by alpha.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glTexEnvf(GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_MODE, GL11.GL_REPLACE);
		gl.glEnable(GL10.GL_TEXTURE_2D);

		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
		gl.glShadeModel(GL10.GL_FLAT);
		gl.glDisable(GL10.GL_DEPTH_TEST);

		gl.glDisable(GL10.GL_CULL_FACE);
		gl.glDisable(GL10.GL_DITHER);
		gl.glDisable(GL10.GL_LIGHTING);
		gl.glFrontFace(GL10.GL_CCW);
		
		gl.glEnable(GL10.GL_SCISSOR_TEST);
		
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		
		// Line width is given in fixed point: 1 << 16 is 1.0.
		gl.glLineWidthx(1 << 16);
	}

	private static void initGL_Polyg(GL10 gl, int screenWidth, int screenHeight) {
		// The viewport covers the view's real size when one exists, while the projection stays in
		// screenWidth by screenHeight units, so drawing scales to fit the view.
		gl.glViewport(0, 0, 
				AndroidUtils.midletview == null ? screenWidth : AndroidUtils.midletview.getWidth(),
				AndroidUtils.midletview == null ? screenHeight : AndroidUtils.midletview.getHeight());

		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		GLU.gluOrtho2D(gl, 0, screenWidth, screenHeight, 0);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		gl.glDisable(GL10.GL_DITHER);
		gl.glHint(GL10.GL_LINE_SMOOTH_HINT, GL10.GL_FASTEST);
		// Scissoring starts off; beginClip enables its own test only around partly clipped shapes.
		gl.glDisable(GL10.GL_SCISSOR_TEST);

		gl.glClearColor(0, 0, 0, 1);
		// Culling is on with clockwise front faces; TrangleBuffer.draw turns culling off around
		// its calls.
		gl.glEnable(GL10.GL_CULL_FACE);
		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glFrontFace(GL10.GL_CW);
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glDisable(GL10.GL_LIGHTING);
        
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glTexEnvf(GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_MODE, GL11.GL_REPLACE);

		gl.glEnable(GL10.GL_TEXTURE_2D);
		
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
				GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
				GL10.GL_NEAREST);

		gl.glLineWidthx(1 << 16);
	}
	
	//get GL object
	public final GL10 getGL() {
		// May return null before init or after destroy.
		return gl;
	}

	@Override
	public boolean isColorModulationSupported() {
		return true;
	}

	@Override
	public void setColorModulationEnabled(boolean enabled) {
		bColorModulationEnabled = enabled;
	}

	@Override
	public boolean isColorModulationEnabled() {
		return bColorModulationEnabled;
	}
	
	/**
	 * Links a GL texture name to the bitmap it is built from. textureActive is true between
	 * createTexture and the next delete, queue or reset, and updateImage rebuilds whenever it is
	 * false.
	 */
	public static class TextureInfo {

		public int textureID = 0;
		public Bitmap textureBitmap = null;
		public boolean textureActive = false;

		public TextureInfo(int textureID, Bitmap textureBitmap) {
			this.textureID = textureID;
			this.textureBitmap = textureBitmap;
		}

		@SuppressWarnings("nls")
		@Override
		public String toString() {
			return "{TextureInfo: " + textureID + " / " + textureBitmap + "}";
		}
	}
	
	/**
	 * Ordered batch of images, triangles and lines. Each command row holds its kind in slot 0, the
	 * texture name for images in slot 1, and its offset into that kind's vertex array in slot 2;
	 * order is kept so later items are drawn over earlier ones.
	 */
	private static final class RenderBuffer {
		
		private static final int BUFFER_SIZE = 2500;
		
		private static final int RENDER_OBJECT_TEXTURES = 0;
		private static final int RENDER_OBJECT_TRIANGLES = 1;
		private static final int RENDER_OBJECT_LINES = 2;
			
		private final ImageBuffer imageBuffer = new ImageBuffer();
		private final TrangleBuffer triangleBuffer = new TrangleBuffer();
		private final LineBuffer lineBuffer = new LineBuffer();
		
		private final int[][] buffer = new int[BUFFER_SIZE][11];
		private int bufferPointer = 0;
		
		private GL11 gl = null;
		
		public final void init(GL11 gl) {
			// Runs a garbage collection and waits briefly before attaching the new GL object and
			// emptying the three buffers.
			System.gc();
			Utils.sleep(10);
			this.gl = gl;
			imageBuffer.init();
			triangleBuffer.init();
			lineBuffer.init();
		}
		
		public final void addImage(ImageOGL imageOGL, int srcX, int srcY,
				int width, int height, int transform, int dstX, int dstY,
				int anchor) {
			// Flushes first if any buffer is full, so the add below has room.
			checkBuffers();
			offset = imageBuffer.add(imageOGL, srcX, srcY, width, height, transform, dstX, dstY, anchor);
			// A negative offset means the image was clipped away, and no command is recorded.
			if (offset >= 0) {
				buffer[bufferPointer][0] = RENDER_OBJECT_TEXTURES;
				buffer[bufferPointer][1] = imageOGL.textureInfo.textureID;
				buffer[bufferPointer][2] = offset;
				++bufferPointer;
			}
		}
		
		private final Rect addRect_rect = new Rect();
		
		public final void addRect(int x1, int y1, int x2, int y2, int color) {
			addRect_rect.set(x1, y1, x2, y2);
			// The rectangle is clipped on the CPU, so the triangles below lie inside the clip and
			// need no scissor. Example: 0,0 to 10,10 under clip 5,5 to 20,20 becomes 5,5 to 10,10;
			// no overlap adds nothing.
			if (addRect_rect.intersect(clipRect)) {
				// Split into (left-bottom, left-top, right-top) and (left-bottom, right-top,
				// right-bottom).
				addTriangle(addRect_rect.left, addRect_rect.bottom,
						addRect_rect.left, addRect_rect.top, addRect_rect.right,
						addRect_rect.top, color);
				addTriangle(addRect_rect.left, addRect_rect.bottom,
						addRect_rect.right, addRect_rect.top,
						addRect_rect.right, addRect_rect.bottom, color);
			}
		}

		private final Rect tmpRect = new Rect();
			
		private boolean tmp_clip = false;
		public final void addTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int color) {
			// Bounding box of the three points, used for a cheap clip test.
			tmpRect.set(Math.min(x1, Math.min(x2, x3)), Math.min(y1, Math.min(y2,y3)), 
					Math.max(x1, Math.max(x2, x3)), Math.max(y1, Math.max(y2,y3)));
			if (!Rect.intersects(clipRect, tmpRect)) {
				return;
			}
			checkBuffers();
			tmp_clip = false;
			// A triangle partly outside a clip smaller than the screen is drawn alone under a
			// scissor: beginClip flushes earlier items, and endClip flushes this one and turns the
			// scissor off.
			if (!clipRect.contains(tmpRect) && !clipRect.equals(screenRect)) {
				tmp_clip = true;
				beginClip();
			}
			// Color is split into 8-bit channels with alpha fixed at 0xFF, so batched shapes are
			// opaque.
			offset = triangleBuffer.add(x1, y1, x2, y2, x3, y3, 
					(color >> 16) & 0xFF, (color >> 8) & 0xFF, 
							(color >> 0) & 0xFF, 0xFF);
			if (offset >= 0) {
				buffer[bufferPointer][0] = RENDER_OBJECT_TRIANGLES;	
				buffer[bufferPointer][2] = offset;
				++bufferPointer;
			}
			if (tmp_clip) {
				endClip();
			}
		}

		public final void addLine(int x1, int y1, int x2, int y2, int color) {
			// The box is one pixel larger on the right and bottom so horizontal, vertical and
			// single-point lines still have area. Example: (0,5)-(10,5) gives 0,5 to 11,6.
			tmpRect.set(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2) + 1, Math.max(y1, y2) + 1);
			if (!Rect.intersects(clipRect, tmpRect)) {
				return;
			}
			checkBuffers();
			tmp_clip = false;
			if (!clipRect.contains(tmpRect) && !clipRect.equals(screenRect)) {
				tmp_clip = true;
				beginClip();
			}
			if (tmpRect.intersect(clipRect)) {
				offset = lineBuffer.add(x1, y1, x2, y2, 
						(color >> 16) & 0xFF, (color >> 8) & 0xFF, 
						(color >> 0) & 0xFF, 0xFF);
				if (offset >= 0) {
					buffer[bufferPointer][0] = RENDER_OBJECT_LINES;
					buffer[bufferPointer][2] = offset;
					++bufferPointer;
				}
			}
			if (tmp_clip) {
				endClip();
			}
		}
		
		public final void draw() {
			if (bufferPointer > 0) {
				// An identity modelview is pushed so a host transform does not move the batch,
				// then popped after drawing.
				gl.glMatrixMode(GL10.GL_MODELVIEW);
				gl.glPushMatrix();
				gl.glLoadIdentity();
				drawBuffers();
				gl.glPopMatrix();
			}
		}
		
		public final void clear() {
			// Only the pointers are reset; old data is overwritten by later adds.
			bufferPointer = 0;
			imageBuffer.clear();
			triangleBuffer.clear();
			lineBuffer.clear();
		}
		
		private final void checkBuffers() {
			// Flushes when the command list or any vertex array can't take one more entry.
			if (bufferPointer >= BUFFER_SIZE || imageBuffer.isFull() || 
					triangleBuffer.isFull() || lineBuffer.isFull()) {
				draw();
				clear();
			}
		}
		
		/**
		 * Flushes first so items already batched are not scissored. GL scissor y counts from the
		 * bottom, so y = screenHeight - clipRect.bottom. Example: screen 320, clip top 10 and
		 * height 50 give y = 260.
		 */
		private final void beginClip() {
            draw();
	        clear();
            gl.glEnable(3089);
            gl.glScissor(clipRect.left, screenHeight - clipRect.top - clipRect.height(),
            		clipRect.width(), clipRect.height());
		}
		
		private final void endClip() {
            draw();
	        clear();
			gl.glDisable(GL10.GL_SCISSOR_TEST);
		}
		
		/**
		 * Scratch fields shared by the add and draw methods; offset is written by each add and
		 * read right after it.
		 */
		private int offset = 0;
		private int drawBuffers_count = 0;
		private int drawBuffers_imageBufferCurrentOffset = 0;
		private int tmp_object = 0;
		private int tmp_textureID = 0;
		private int tmp_bufferOffset = 0;
		
		/**
		 * Groups each run of adjacent commands of one kind, and for images one texture, into a
		 * single draw. The run starts at the first command's offset and works because each kind's
		 * entries are appended in command order. Example: image tex 5 at 0, image tex 5 at 12,
		 * triangle at 0, image tex 7 at 24 gives draws (5, 0, 2), (0, 1) and (7, 24, 1).
		 */
		private void drawBuffers() {
			int count = bufferPointer;
			drawBuffers_count = 0;
			drawBuffers_imageBufferCurrentOffset = 0;
			
			for(int i = 0; i < count; i++) {
				tmp_object = buffer[i][0];
				if (tmp_object == RENDER_OBJECT_TEXTURES) {
					tmp_textureID = buffer[i][1];
					tmp_bufferOffset = buffer[i][2];
					if (drawBuffers_count == 0) {
						drawBuffers_imageBufferCurrentOffset = tmp_bufferOffset;
					}
					drawBuffers_count++;
					
					// An image run ends when the next command is another kind or texture, or at
					// the last command.
					if (i != count - 1) {
						if (buffer[i + 1][0] != tmp_object ||
								buffer[i + 1][1] != tmp_textureID) {
							imageBuffer.draw(gl, tmp_textureID, drawBuffers_imageBufferCurrentOffset, drawBuffers_count);
							drawBuffers_count = 0;
						}
					} else  {
						imageBuffer.draw(gl, tmp_textureID, drawBuffers_imageBufferCurrentOffset, drawBuffers_count);
						drawBuffers_count = 0;
					}
				} else if (tmp_object == RENDER_OBJECT_TRIANGLES) {
					tmp_bufferOffset = buffer[i][2];
					if (drawBuffers_count == 0) {
						drawBuffers_imageBufferCurrentOffset = tmp_bufferOffset;
					}
					drawBuffers_count++;
					
					if (i == count - 1 || buffer[i + 1][0] != tmp_object) {
						triangleBuffer.draw(gl, drawBuffers_imageBufferCurrentOffset, drawBuffers_count);
						drawBuffers_count = 0;
					}
				} else if (tmp_object == RENDER_OBJECT_LINES) {
					tmp_bufferOffset = buffer[i][2];
					if (drawBuffers_count == 0) {
						drawBuffers_imageBufferCurrentOffset = tmp_bufferOffset;
					}
					drawBuffers_count++;
			
					if (i == count - 1 || buffer[i + 1][0] != tmp_object) {
						lineBuffer.draw(gl, drawBuffers_imageBufferCurrentOffset, drawBuffers_count);
						drawBuffers_count = 0;
					}
				}
			}
		}
		
		/**
		 * Stores each image quad as two triangles: 6 vertices with x,y in 16.16 pixel coordinates
		 * in GEOMETRY, and matching 16.16 texture coordinates, scaled to the padded texture size,
		 * in TEXTURES.
		 */
		private static final class ImageBuffer {
			
			/**
			 * Room for one quad per RenderBuffer command: 2500 quads of 12 ints.
			 */
			private static final int BUFFER_SIZE = RenderBuffer.BUFFER_SIZE * 12;
			private static final int BUFFER_STEP = 12;
			
			/**
			 * Corners as filled in add: A left-bottom, B left-top, C right-top, D right-bottom.
			 */
			private static final int CORNER_A = 0;
			private static final int CORNER_B = 1;
			private static final int CORNER_C = 2;
			private static final int CORNER_D = 3;
			
			private static final int MATRIX_TRANSFORM = 0;
			private static final int MATRIX_INVERSE = 1;
			
			private static final int COORD_X = 0;
			private static final int COORD_Y = 1;
			
			/**
			 * Vertex order for the geometry. Texture coordinates are written in the fixed pattern
			 * A,B,C,A,C,D of the source region, so starting the geometry one corner later turns
			 * the image a quarter turn.
			 */
			private static final int[] ORDER_TRANS_NONE = { 
				CORNER_A, CORNER_B, CORNER_C,
				CORNER_A, CORNER_C, CORNER_D 
			};
			private static final int[] ORDER_TRANS_ROT90 = { 
				CORNER_B, CORNER_C, CORNER_D, 
				CORNER_B, CORNER_D, CORNER_A 
			};
			private static final int[] ORDER_TRANS_ROT180 = { 
				CORNER_C, CORNER_D, CORNER_A, 
				CORNER_C, CORNER_A, CORNER_B 
			};
			private static final int[] ORDER_TRANS_ROT270 = { 
				CORNER_D, CORNER_A, CORNER_B, 
				CORNER_D, CORNER_B, CORNER_C 
			};
			
			/**
			 * Matrices for transforms 5, 3 and 6 (the quarter turns listed at the switch in add).
			 * Their inverses below are filled once in the static block.
			 */
			private static final Matrix MATRIX_TRANS_NONE = 
					AndroidUtils.getTransformMatrix(0, 0, 0);
			private static final Matrix MATRIX_TRANS_ROT90 =
					AndroidUtils.getTransformMatrix(5, 0, 0);
			private static final Matrix MATRIX_TRANS_ROT180 =
					AndroidUtils.getTransformMatrix(3, 0, 0);
			private static final Matrix MATRIX_TRANS_ROT270 =
					AndroidUtils.getTransformMatrix(6, 0, 0);
			
			/**
			 * Used at the end of add to map a clipped texture rectangle back to source
			 * orientation.
			 */
			private static final Matrix MATRIX_INVERSE_TRANS_NONE =
					new Matrix();
			private static final Matrix MATRIX_INVERSE_TRANS_ROT90 =
					new Matrix();
			private static final Matrix MATRIX_INVERSE_TRANS_ROT180 =
					new Matrix();
			private static final Matrix MATRIX_INVERSE_TRANS_ROT270 =
					new Matrix();
			
			static {
				MATRIX_TRANS_NONE.invert(MATRIX_INVERSE_TRANS_NONE);
				MATRIX_TRANS_ROT90.invert(MATRIX_INVERSE_TRANS_ROT90);
				MATRIX_TRANS_ROT180.invert(MATRIX_INVERSE_TRANS_ROT180);
				MATRIX_TRANS_ROT270.invert(MATRIX_INVERSE_TRANS_ROT270);
			}
			
			/**
			 * CPU-side arrays; draw copies each run into the direct IntBuffers that GL reads.
			 */
			private final int[] GEOMETRY = new int[BUFFER_SIZE];
			private final int[] TEXTURES = new int[BUFFER_SIZE];
						
			private final IntBuffer geometryBuf = AndroidUtils.createDirectIntBuffer(BUFFER_SIZE);
			private final IntBuffer textureBuf = AndroidUtils.createDirectIntBuffer(BUFFER_SIZE);
			
			private final int[][] rect = new int[4][2]; //x y
			
			private int bufferPointer = 0;
			private int vertexIndex;
			private int orderIndex;
			private int[] currentOrder = null;
			private final Matrix[] currentMatrixes = new Matrix[2];
			
			private final Rect positionRect = new Rect();
			private final RectF textureRect = new RectF();
			
			private int tx1, tx2, ty1, ty2;
			
			public final void init() {
				clear();
			}
			
			private int currentOffset = 0;
			private int dp = 0;
			private boolean clipTexture = false;
			private int textureWidth = 0;
			private int textureHeight = 0;
			private float left = 0;
			private boolean flip = false;
			
			/**
			 * Builds one quad and returns its start offset, or -1 when clipping leaves nothing.
			 * Rotation changes the destination size and corner order, mirroring reverses the
			 * texture's left and right, the anchor shifts the destination, and clipping trims
			 * destination and texture edges by the same amount.
			 */
			public final int add(ImageOGL image, int srcX, int srcY,
					int width, int height, int transform, int dstX, int dstY,
					int anchor) {
				currentOffset = bufferPointer;
				textureWidth = image.texWidth;
				textureHeight = image.texHeight;
				
				// The destination starts at the region's unrotated size; the texture rectangle is
				// in source pixels.
				positionRect.set(dstX, dstY, dstX + width, dstY + height);
				textureRect.set(srcX, srcY, srcX + width, srcY + height);
				
				flip = false; 
				
				// MIDP transforms: 0 none, 2 mirror, 5 rot90, 7 mirror rot90,
				// 3 rot180, 1 mirror rot180, 6 rot270, 4 mirror rot270
				switch (transform) {
	                case 0 :
	                case 2 :
	                	currentOrder = ORDER_TRANS_NONE;
	                	currentMatrixes[MATRIX_TRANSFORM] = null;
	                	currentMatrixes[MATRIX_INVERSE] = null;
	                	if (transform == 2) {
	                		flip = true;
	                	}
	                	break;
	                case 5 :
	                case 7 :
	                	// Quarter turns swap width and height. Example: a 20x10 region drawn at 90
	                	// degrees covers 10 wide by 20 tall.
	                	int temp = width;
	                	width = height;
	                	height = temp;
	                	positionRect.right = positionRect.left + width;
	                	positionRect.bottom = positionRect.top + height;	                	
	                	currentOrder = ORDER_TRANS_ROT90;
	                	currentMatrixes[MATRIX_TRANSFORM] = MATRIX_TRANS_ROT90;
	                	currentMatrixes[MATRIX_INVERSE] = MATRIX_INVERSE_TRANS_ROT90;
	                	if (transform == 7) {
	                		flip = true;
	                	}
	                	break;
	                case 3 :
	                case 1 :
	                	currentOrder = ORDER_TRANS_ROT180;
	                	currentMatrixes[MATRIX_TRANSFORM] = MATRIX_TRANS_ROT180;
	                	currentMatrixes[MATRIX_INVERSE] = MATRIX_INVERSE_TRANS_ROT180;
	                	if (transform == 1) {
	                		flip = true;
	                	}
	                	break;
	                case 6 :
	                case 4 :
	                	temp = width;
	                	width = height;
	                	height = temp;
	                	positionRect.right = positionRect.left + width;
	                	positionRect.bottom = positionRect.top + height;	                	
	                	currentOrder = ORDER_TRANS_ROT270;
	                	currentMatrixes[MATRIX_TRANSFORM] = MATRIX_TRANS_ROT270;
	                	currentMatrixes[MATRIX_INVERSE] = MATRIX_INVERSE_TRANS_ROT270;
	                	if (transform == 4) {
	                		flip = true;
	                	}
	                	break;
					default:
						break;
				}
				
				// Mirroring swaps the texture's left and right so u runs backwards. Example: 0..20
				// becomes left 20, right 0.
				if (flip) {
					left = textureRect.left;
					textureRect.left = textureRect.right;
					textureRect.right = left;
				}

				// Applied after the size swap, so centering uses the drawn size. Example: 20 wide
				// with HCENTER at x = 100 covers 90..110. BASELINE is not checked, so it places
				// the quad like TOP.
				if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
					dp = positionRect.width() >> 1;
					positionRect.left -= dp;
					positionRect.right -= dp;
				} else if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
					dp = positionRect.width();
					positionRect.left -= dp;
					positionRect.right -= dp;
				}
				if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
					dp = positionRect.height() >> 1;
					positionRect.top -= dp;
					positionRect.bottom -= dp;
				} else if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
					dp = positionRect.height();
					positionRect.top -= dp;
					positionRect.bottom -= dp;
				}
				
				clipTexture = false;
				// Clipping on the CPU happens only when the clip is smaller than the screen. On
				// the first edge that sticks out, the texture rectangle is mapped into destination
				// orientation once, so edges trimmed here match the texture edges they cover.
				if (!clipRect.equals(screenRect)) {
					if (positionRect.left < clipRect.left) {
						if (!clipTexture) {
							if (currentMatrixes[MATRIX_TRANSFORM] != null) 
								currentMatrixes[MATRIX_TRANSFORM].mapRect(textureRect);
							clipTexture = true;
						}
						// With mirroring, the texture's left holds the larger u, so the trim goes
						// the other way. Example: clip left 10, destination 4..24, texture 0..20
						// gives texture 6..20; mirrored 20..0 gives 14..0.
						if (flip) {
							textureRect.left -= (clipRect.left - positionRect.left);
						} else {
							textureRect.left += (clipRect.left - positionRect.left);
						}
						positionRect.left = clipRect.left;
					}
					if (positionRect.top < clipRect.top) {
						if (!clipTexture) {
							if (currentMatrixes[MATRIX_TRANSFORM] != null) 
								currentMatrixes[MATRIX_TRANSFORM].mapRect(textureRect);
							clipTexture = true;
						}
						textureRect.top += (clipRect.top - positionRect.top);
						positionRect.top = clipRect.top;
					}
					if (positionRect.right > clipRect.right) {
						if (!clipTexture) {
							if (currentMatrixes[MATRIX_TRANSFORM] != null) 
								currentMatrixes[MATRIX_TRANSFORM].mapRect(textureRect);
							clipTexture = true;
						}
						if (flip) {
							textureRect.right += (positionRect.right - clipRect.right);
						} else {
							textureRect.right -= (positionRect.right - clipRect.right);
						}
						positionRect.right = clipRect.right;
					}
					if (positionRect.bottom > clipRect.bottom) {
						if (!clipTexture) {
							if (currentMatrixes[MATRIX_TRANSFORM] != null) 
								currentMatrixes[MATRIX_TRANSFORM].mapRect(textureRect);
							clipTexture = true;
						}
						textureRect.bottom -= (positionRect.bottom - clipRect.bottom);
						positionRect.bottom = clipRect.bottom;
					}
				}
				
				// An image fully outside the clip ends up empty here and is dropped.
				if (positionRect.isEmpty()) {
					return -1;
				}
				
				// Converted to 16.16, so destination coordinates must lie in -32768..32767 to fit
				// in an int.
				positionRect.left <<= PRESISION;
				positionRect.top <<= PRESISION;
				positionRect.right <<= PRESISION;
				positionRect.bottom <<= PRESISION;
				
				rect[CORNER_A][COORD_X] = positionRect.left;
				rect[CORNER_A][COORD_Y] = positionRect.bottom;
				rect[CORNER_B][COORD_X] = positionRect.left;
				rect[CORNER_B][COORD_Y] = positionRect.top;
				rect[CORNER_C][COORD_X] = positionRect.right;
				rect[CORNER_C][COORD_Y] = positionRect.top;
				rect[CORNER_D][COORD_X] = positionRect.right;
				rect[CORNER_D][COORD_Y] = positionRect.bottom;
				
				// Writes 6 vertices of x,y in the order picked for the transform.
				for (vertexIndex = 0, orderIndex = 0; vertexIndex < BUFFER_STEP;) {
					GEOMETRY[bufferPointer + vertexIndex++] = rect[currentOrder[orderIndex]][COORD_X];
					GEOMETRY[bufferPointer + vertexIndex++] = rect[currentOrder[orderIndex]][COORD_Y];
					++orderIndex;
				}
				
				// Returns a clipped texture rectangle to source orientation before texture
				// coordinates are computed.
				if (clipTexture && currentMatrixes[MATRIX_INVERSE] != null)
					currentMatrixes[MATRIX_INVERSE].mapRect(textureRect);
				
				// Converts source pixels to 16.16 fractions of the padded texture, pulled in by
				// 1/65536 on each side. Example: region 0..64 in a 128 texture gives 1 and 32767.
				tx1 = ((int) textureRect.left << PRESISION) / textureWidth + 1;
				ty1 = ((int) textureRect.top << PRESISION) / textureHeight + 1;
				tx2 = ((int) textureRect.right << PRESISION) / textureWidth - 1;
				ty2 = ((int) textureRect.bottom << PRESISION) / textureHeight - 1;
				
				// Slots follow the geometry pattern: (tx1,ty2), (tx1,ty1), (tx2,ty1), (tx1,ty2),
				// (tx2,ty1), (tx2,ty2).
				TEXTURES[bufferPointer + 0] = tx1;
				TEXTURES[bufferPointer + 1] = ty2;
				
				TEXTURES[bufferPointer + 2] = tx1;
				TEXTURES[bufferPointer + 3] = ty1;
				
				TEXTURES[bufferPointer + 4] = tx2;
				TEXTURES[bufferPointer + 5] = ty1;
				
				TEXTURES[bufferPointer + 6] = tx1;
				TEXTURES[bufferPointer + 7] = ty2;
				
				TEXTURES[bufferPointer + 8] = tx2;
				TEXTURES[bufferPointer + 9] = ty1;
				
				TEXTURES[bufferPointer + 10] = tx2;
				TEXTURES[bufferPointer + 11] = ty2;
				
				bufferPointer += BUFFER_STEP;
				
				return currentOffset;
			}
			
			/**
			 * Draws count adjacent quads starting at offset with one texture, using 6 vertices per
			 * quad; client arrays are enabled only for this call.
			 */
			public final void draw(GL11 gl, int textureID, int offset, int count) {		
				geometryBuf.position(0);
	    		geometryBuf.put(GEOMETRY, offset, BUFFER_STEP * count);
	    		geometryBuf.position(0);
	    		textureBuf.position(0);
	    		textureBuf.put(TEXTURES, offset, BUFFER_STEP * count);
	    		textureBuf.position(0);
	    		
				gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
	    	    gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	    		gl.glVertexPointer(2, 5132, 0, geometryBuf);
	    		gl.glTexCoordPointer(2, 5132, 0, textureBuf);

				GraphicsOGL.bindTexture(textureID);

				gl.glDrawArrays(GL10.GL_TRIANGLES, 0, 6 * count);
				
	    		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	    		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			}
			
			public final void clear() {
				bufferPointer = 0;
			}
			
			/**
			 * True once one more 12-int quad would not fit.
			 */
			public final boolean isFull() {
				return bufferPointer > BUFFER_SIZE - BUFFER_STEP;
			}
			
		}
		
		/**
		 * Each triangle takes 12 ints: three vertices of 4 ints, with x,y in the first two; colors
		 * are RGBA in 16.16, 4 ints per vertex.
		 */
		private static final class TrangleBuffer {
			
			private static final int BUFFER_SIZE = 1200;
			private static final int BUFFER_STEP = 12;
			
			private final int[] GEOMETRY = new int[BUFFER_SIZE];
			private final int[] COLORS = new int[BUFFER_SIZE];
			
			private final IntBuffer geometryBuf = AndroidUtils.createDirectIntBuffer(BUFFER_SIZE);
			private final IntBuffer colorsBuf = AndroidUtils.createDirectIntBuffer(BUFFER_SIZE);
			
			private int bufferPointer = 0;
			
			private int tmp_currentOffset = 0;
			
			public final void init() {
				clear();
			}
			
			private boolean tmp_GL_CULL_FACE_enabled = false;
			
			public final int add(int x1, int y1, int x2, int y2, int x3, int y3, int r, int g, int b, int a) {
				tmp_currentOffset = bufferPointer;
				
				GEOMETRY[bufferPointer + 0] = (x1 << PRESISION);
				GEOMETRY[bufferPointer + 1] = (y1 << PRESISION);
				
				GEOMETRY[bufferPointer + 4] = (x2 << PRESISION);
				GEOMETRY[bufferPointer + 5] = (y2 << PRESISION);
				
				GEOMETRY[bufferPointer + 8] = (x3 << PRESISION);
				GEOMETRY[bufferPointer + 9] = (y3 << PRESISION);
								
				// Channels go from 0..255 to 16.16. Example: 255 gives 65536 (1.0) and 128 gives
				// 32896 (about 0.502).
				r = (int) ((r << PRESISION) / 255);
				g = (int) ((g << PRESISION) / 255);
				b = (int) ((b << PRESISION) / 255);
				a = (int) ((a << PRESISION) / 255);
				
				COLORS[bufferPointer + 0] = r;
				COLORS[bufferPointer + 1] = g;
				COLORS[bufferPointer + 2] = b;
				COLORS[bufferPointer + 3] = a;
				
				COLORS[bufferPointer + 4] = r;
				COLORS[bufferPointer + 5] = g;
				COLORS[bufferPointer + 6] = b;
				COLORS[bufferPointer + 7] = a;
				
				COLORS[bufferPointer + 8] = r;
				COLORS[bufferPointer + 9] = g;
				COLORS[bufferPointer + 10] = b;
				COLORS[bufferPointer + 11] = a;
				
				bufferPointer += BUFFER_STEP;
				return tmp_currentOffset;
			}
			
			/**
			 * Draws count adjacent triangles with flat colors. Texturing, blending and client
			 * arrays are turned off around the call and culling is restored to its earlier state;
			 * blending and texturing are turned back on for the image path.
			 */
			public final void draw(GL11 gl, int offset, int count) {
				geometryBuf.position(0);
	    		geometryBuf.put(GEOMETRY, offset, BUFFER_STEP * count);
	    		geometryBuf.position(0);
	    		colorsBuf.position(0);
	    		colorsBuf.put(COLORS, offset, BUFFER_STEP * count);
	    		colorsBuf.position(0);
	    		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
				gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
				gl.glDisable(GL10.GL_TEXTURE_2D);
				gl.glDisable(GL10.GL_BLEND);
				tmp_GL_CULL_FACE_enabled = gl.glIsEnabled(GL10.GL_CULL_FACE);
				if (tmp_GL_CULL_FACE_enabled) {
					gl.glDisable(GL10.GL_CULL_FACE);
				}
				// A stride of 2 * 2 * 4 bytes covers 4 ints per vertex, so GL reads x,y and skips
				// the 2 unused ints.
				gl.glVertexPointer(2, 5132, 2 * 2 * 4, geometryBuf);
				gl.glColorPointer(4, 5132, 0, colorsBuf);
				gl.glDrawArrays(GL10.GL_TRIANGLES, 0, 3 * count);
				if (tmp_GL_CULL_FACE_enabled) {
					gl.glEnable(GL10.GL_CULL_FACE);
				}
				gl.glEnable(GL10.GL_BLEND);
				gl.glEnable(GL10.GL_TEXTURE_2D);
				gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
				gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
			}
			
			public final void clear() {
				bufferPointer = 0;
			}
			
			/**
			 * True once one more triangle would not fit, which is after 100 triangles.
			 */
			public final boolean isFull() {
				return bufferPointer > BUFFER_SIZE - BUFFER_STEP;
			}
		}
		
		/**
		 * Each line takes 8 ints: two vertices of 4 ints with x,y first, read with the same
		 * 16-byte stride; colors are 4 ints per vertex, and draw uses 2 vertices per line.
		 */
		private static final class LineBuffer {
				
			private static final int BUFFER_SIZE = 800;
			private static final int BUFFER_STEP = 8;
			
			private final int[] GEOMETRY = new int[BUFFER_SIZE];
			private final int[] COLORS = new int[BUFFER_SIZE];
			
			private final IntBuffer geometryBuf = AndroidUtils.createDirectIntBuffer(BUFFER_SIZE);
			private final IntBuffer colorsBuf = AndroidUtils.createDirectIntBuffer(BUFFER_SIZE);
			
			private int bufferPointer = 0;
			
			private int tmp_currentOffset = 0;
			
			public final void init() {
				clear();
			}
			
			public final int add(int x1, int y1, int x2, int y2, int r, int g, int b, int a) {
				tmp_currentOffset = bufferPointer;

				GEOMETRY[bufferPointer + 0] = (x1 << PRESISION);
				GEOMETRY[bufferPointer + 1] = (y1 << PRESISION);
				
				GEOMETRY[bufferPointer + 4] = (x2 << PRESISION);
				GEOMETRY[bufferPointer + 5] = (y2 << PRESISION);
								
				r = (int) ((r << PRESISION) / 255);
				g = (int) ((g << PRESISION) / 255);
				b = (int) ((b << PRESISION) / 255);
				a = (int) ((a << PRESISION) / 255);
				
				COLORS[bufferPointer + 0] = r;
				COLORS[bufferPointer + 1] = g;
				COLORS[bufferPointer + 2] = b;
				COLORS[bufferPointer + 3] = a;
				
				COLORS[bufferPointer + 4] = r;
				COLORS[bufferPointer + 5] = g;
				COLORS[bufferPointer + 6] = b;
				COLORS[bufferPointer + 7] = a;
				
				bufferPointer += BUFFER_STEP;
				return tmp_currentOffset;
			}
			
			public final void draw(GL11 gl, int offset, int count) {
				geometryBuf.position(0);
	    		geometryBuf.put(GEOMETRY, offset, BUFFER_STEP * count);
	    		geometryBuf.position(0);
	    		colorsBuf.position(0);
	    		colorsBuf.put(COLORS, offset, BUFFER_STEP * count);
	    		colorsBuf.position(0);
	    		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
				gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
				gl.glDisable(GL10.GL_TEXTURE_2D);
				gl.glDisable(GL10.GL_BLEND);
				gl.glVertexPointer(2, 5132, 2 * 2 * 4, geometryBuf);
				gl.glColorPointer(4, 5132, 0, colorsBuf);
				gl.glDrawArrays(GL10.GL_LINES, 0, 2 * count);
				gl.glEnable(GL10.GL_BLEND);
				gl.glEnable(GL10.GL_TEXTURE_2D);	
				gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
				gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
			}
			
			public final void clear() {
				bufferPointer = 0;
			}
			
			/**
			 * True once one more line would not fit, which is after 100 lines.
			 */
			public final boolean isFull() {
				return bufferPointer > BUFFER_SIZE - BUFFER_STEP;
			}
		}
	}
}
