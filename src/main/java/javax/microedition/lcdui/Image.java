package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.midlet.MidletAppConfig;

/**
 * MIDP image over an Android Bitmap. While OpenGL drawing is on (MidletAppConfig.ENABLE_OPENGL)
 * every image is made as an ImageOGL, which GraphicsOGL needs.
 */
public class Image {
    
    Bitmap bitmap = null;
    /**
     * Resource name the bitmap was loaded from, null for other images.
     */
    String filename = null;
    Graphics graphics = null;
    
    protected Image() {
    }
    
    /**
     * Called once the bitmap is set. The bitmap gets no density, so it is always drawn one pixel
     * to one pixel.
     */
    protected void init() {
        bitmap.setDensity(Bitmap.DENSITY_NONE);
    }
    
    /**
     * Decodes the bitmap again from its resource; false when the image has none or it cannot be
     * read.
     */
    protected boolean reloadBitmap() {
        if (filename == null) return false;
        Bitmap b = decode(AndroidUtils.getResourceAsStream(filename));
        if (b == null) return false;
        // This path does not call init(), so it applies the same density rule itself.
        b.setDensity(Bitmap.DENSITY_NONE);
        bitmap = b;
        return true;
    }
    
    static Image createImage(Bitmap b, String name) {
        // The class is chosen when the image is made. Changing ENABLE_OPENGL later does not change
        // images that already exist.
        Image img = MidletAppConfig.ENABLE_OPENGL ? new ImageOGL() : new Image();
        img.bitmap = b;
        img.filename = name;
        img.init();
        return img;
    }
    
    /**
     * A null stream gives null. The stream is closed even when decoding throws.
     */
    private static Bitmap decode(InputStream in) {
        if (in == null) return null;
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }
    
    /**
     * Mutable image; its pixels start fully transparent.
     */
    public static Image createImage(int width, int height) {
        if (width <= 0 || height <= 0) throw new IllegalArgumentException("size " + width + "x" + height);
        // A new ARGB_8888 bitmap is mutable and all zero, which makes it transparent.
        return createImage(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888), null);
    }
    
    /**
     * Immutable image from a resource in the assets; a leading '/' is ignored.
     */
    public static Image createImage(String name) throws IOException {
        // A missing resource and undecodable data both end as an IOException.
        Bitmap b = decode(AndroidUtils.getResourceAsStream(name));
        if (b == null) throw new IOException("can't load image " + name);
        return createImage(b, name);
    }
    
    public static Image createImage(InputStream stream) throws IOException {
        if (stream == null) throw new NullPointerException();
        // The caller's stream is left open.
        Bitmap b = BitmapFactory.decodeStream(stream);
        if (b == null) throw new IOException("can't decode image");
        return createImage(b, null);
    }
    
    public static Image createImage(byte[] imageData, int imageOffset, int imageLength) {
        Bitmap b = BitmapFactory.decodeByteArray(imageData, imageOffset, imageLength);
        if (b == null) throw new IllegalArgumentException("can't decode image");
        return createImage(b, null);
    }
    
    /**
     * Immutable image from 0xAARRGGBB pixels; without processAlpha every pixel is opaque.
     */
    public static Image createRGBImage(int[] rgb, int width, int height, boolean processAlpha) {
        if (width <= 0 || height <= 0) throw new IllegalArgumentException("size " + width + "x" + height);
        // With processAlpha, the caller's array is passed to the bitmap as it is.
        int[] pixels = rgb;
        if (!processAlpha) {
            // rgb must hold at least width * height values. For example, 0x00FF0000 becomes opaque
            // red, 0xFFFF0000.
            pixels = new int[width * height];
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = rgb[i] | 0xFF000000;
            }
        }
        // A bitmap built from an int array is immutable, so isMutable() is false and getGraphics()
        // fails.
        return createImage(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888), null);
    }
    
    /**
     * One Graphics is made and reused; GraphicsImage refuses an immutable image.
     */
    public Graphics getGraphics() {
        if (graphics == null)
            graphics = new GraphicsImage(this);
        
        return graphics;
    }
    
    public boolean isMutable() {
        return bitmap.isMutable();
    }
    
    public int getWidth() {
        return bitmap.getWidth();
    }
    
    public int getHeight() {
        return bitmap.getHeight();
    }
    
    public void getRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height) {
        // rgbData receives 0xAARRGGBB values, scanlength entries per row starting at offset.
        bitmap.getPixels(rgbData, offset, scanlength, x, y, width, height);
    }
}
