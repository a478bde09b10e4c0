/*
 * Draws into an ImageOGL through an Android canvas and, after most drawing calls, sets the image's
 * bUpdated flag to mark its bitmap as changed. Each override delegates to GraphicsCanvas first, so
 * the flag is set only if drawing returned without throwing. drawChar and drawChars reach the flag
 * through the overridden drawString; fillRoundRect, fillTriangle and drawRGB are inherited
 * unchanged and do not set it.
 */
package javax.microedition.lcdui;

public class GraphicsImageOGL extends GraphicsCanvas{
    protected ImageOGL image = null;
    
    /**
     * Android canvases can only wrap mutable bitmaps, so an immutable one throws here instead of
     * when drawing.
     */
    protected GraphicsImageOGL(ImageOGL img){
        if(!img.bitmap.isMutable()) throw new IllegalStateException("not mutable bmp");
        
        image = img;
        canvas = new android.graphics.Canvas(image.bitmap);
    }
    
    public void fillRect(int x, int y, int width, int height) {
        super.fillRect(x, y, width, height);
        image.bUpdated = true;
    }
    
    public void drawImage(Image img, int x, int y, int anchor) {
        super.drawImage(img, x, y, anchor);
        image.bUpdated = true;
    }
    
    public void drawString(String str, int x, int y, int anchor) {
        super.drawString(str, x, y, anchor);
        image.bUpdated = true;
    }
    
    public void drawLine(int x1, int y1, int x2, int y2) {
        super.drawLine(x1, y1, x2, y2);
        image.bUpdated = true;
    }
    
    public void drawRect(int x, int y, int width, int height) {
        super.drawRect(x, y, width, height);
        image.bUpdated = true;
    }
    
    public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        super.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
        image.bUpdated = true;
    }
    
    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        super.drawArc(x, y, width, height, startAngle, arcAngle);
        image.bUpdated = true;
    }
    
    public void drawRegion(Image src, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor) {
        super.drawRegion(src, x_src, y_src, width, height, transform, x_dest, y_dest, anchor);   
        image.bUpdated = true;
    }

    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        super.fillArc(x, y, width, height, startAngle, arcAngle);
        image.bUpdated = true;
    }
}
