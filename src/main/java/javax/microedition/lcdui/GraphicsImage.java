/*
 * Draws into an Image by wrapping its mutable bitmap in a new Android canvas; an immutable bitmap
 * is rejected.
 */
package javax.microedition.lcdui;

public class GraphicsImage extends GraphicsCanvas{
    protected Image image = null;
    
    protected GraphicsImage(Image img){
        if(!img.bitmap.isMutable()) throw new IllegalStateException("not mutable bmp");
        
        image = img;
        canvas = new android.graphics.Canvas(image.bitmap);
    }
}
