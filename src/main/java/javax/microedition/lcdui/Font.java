/*
 * Maps MIDP face, style and size codes onto Android Paint objects and answers text metrics from
 * them. getFont packs the three codes into one integer key and, under a lock on the shared map,
 * builds a Font only on the first request for that key, so later calls get the same object. The
 * constructor sets typeface, underline, antialiasing and a size in sp converted to pixels, then
 * fixes the height once from the font metrics.
 */
package javax.microedition.lcdui;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;

import java.util.HashMap;

import javax.microedition.midlet.MidletAppConfig;

/**
 * MIDP font backed by an Android Paint. Face and style pick the Typeface; the medium size is the
 * Paint default size plus MidletAppConfig.DEFAULT_FONT_SIZE_ADD, and small and large differ from
 * it by MidletAppConfig.FONT_SIZE_DIFF, all in scaled pixels (sp).
 */
public final class Font {
    
    public static final int FACE_SYSTEM       = 0;
    public static final int FACE_MONOSPACE    = 32;
    public static final int FACE_PROPORTIONAL = 64;
    
    public static final int STYLE_PLAIN      = 0;
    public static final int STYLE_BOLD       = 1;
    public static final int STYLE_ITALIC     = 2;
    public static final int STYLE_UNDERLINED = 4;
    
    public static final int SIZE_SMALL  = 8;
    public static final int SIZE_MEDIUM = 0;
    public static final int SIZE_LARGE  = 16;
    
    private static final float BASE_TEXT_SIZE = 12;
    
    /**
     * One Font per face/style/size, so equal requests share one object.
     */
    private static final HashMap<Integer, Font> fonts = new HashMap<Integer, Font>();
    
    final Paint paint = new Paint();
    
    private final int iHeight;
    
    private Font(int face, int style, int size) {
        Typeface family = face == FACE_MONOSPACE ? Typeface.MONOSPACE
                : face == FACE_PROPORTIONAL ? Typeface.SANS_SERIF : Typeface.DEFAULT;
        // Underline is not a Typeface style, so only bold and italic map here; underline goes to
        // the Paint below.
        int tfStyle = ((style & STYLE_BOLD) != 0 ? Typeface.BOLD : 0)
                | ((style & STYLE_ITALIC) != 0 ? Typeface.ITALIC : 0);
        paint.setTypeface(Typeface.create(family, tfStyle));
        paint.setUnderlineText((style & STYLE_UNDERLINED) != 0);
        paint.setAntiAlias(true);
        
        // Medium is 12 plus DEFAULT_FONT_SIZE_ADD; any size code other than SMALL or LARGE is
        // treated as medium.
        float textSize = BASE_TEXT_SIZE + MidletAppConfig.DEFAULT_FONT_SIZE_ADD;
        if (size == SIZE_SMALL) textSize -= MidletAppConfig.FONT_SIZE_DIFF;
        else if (size == SIZE_LARGE) textSize += MidletAppConfig.FONT_SIZE_DIFF;
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
                Resources.getSystem().getDisplayMetrics()));
        
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Android's ascent is negative, so descent minus ascent is the full height, rounded up to
        // whole pixels.
        iHeight = (int) Math.ceil(fm.descent - fm.ascent);
    }
    
    public static Font getDefaultFont() {
        return getFont(FACE_SYSTEM, STYLE_PLAIN, SIZE_MEDIUM);
    }
    
    public static Font getFont(int face, int style, int size) {
        // Face, style and size each take a byte: MONOSPACE, BOLD, LARGE gives (32<<16)|(1<<8)|16 =
        // 0x200110.
        Integer key = Integer.valueOf((face << 16) | (style << 8) | size);
        synchronized (fonts) {
            Font font = fonts.get(key);
            if (font == null) {
                font = new Font(face, style, size);
                fonts.put(key, font);
            }
            return font;
        }
    }
    
    public int getHeight() {
        return iHeight;
    }
    
    public int stringWidth(String str) {
        // Rounded up, so text measuring 10.2 pixels reports 11.
        return (int) Math.ceil(paint.measureText(str));
    }
}
