package javax.microedition.lcdui;

/**
 * MIDP Graphics base. Colours follow MIDP: only the RGB part is kept, so every colour is drawn
 * opaque. The translation is kept here; subclasses add it to the coordinates they draw at.
 */
public abstract class Graphics {
    
    public static final int HCENTER  = 1;
    public static final int VCENTER  = 2;
    public static final int LEFT     = 4;
    public static final int RIGHT    = 8;
    public static final int TOP      = 16;
    public static final int BOTTOM   = 32;
    public static final int BASELINE = 64;
    
    protected int iTranslateX = 0;
    protected int iTranslateY = 0;
    
    /**
     * Current colour as 0x00RRGGBB.
     */
    protected int iColor = 0;
    
    /**
     * Moves the origin by x, y relative to the current translation.
     */
    public void translate(int x, int y) {
        // Translations add up. For example, translate(5, 0) twice moves the origin 10 to the
        // right.
        iTranslateX += x;
        iTranslateY += y;
    }
    
    /**
     * The alpha byte is dropped (MIDP), so 0x00FFFFFF draws opaque white.
     */
    public void setColor(int RGB) {
        iColor = RGB & 0x00FFFFFF;
    }
    
    public void setColor(int red, int green, int blue) {
        // Each component is cut to 8 bits, so 256 gives 0 and -1 gives 255. For example, (255,
        // 128, 0) becomes 0xFF8000.
        iColor = ((red & 0xFF) << 16) | ((green & 0xFF) << 8) | (blue & 0xFF);
    }
    
    public int getColor() {
        return iColor;
    }
    
    public abstract void setFont(Font font);
    
    public abstract Font getFont();
    
    public abstract void setClip(int x, int y, int width, int height);
    
    public abstract void clipRect(int x, int y, int width, int height);
    
    public abstract int getClipX();
    
    public abstract int getClipY();
    
    public abstract int getClipWidth();
    
    public abstract int getClipHeight();
    
    public abstract void drawLine(int x1, int y1, int x2, int y2);
    
    public abstract void drawRect(int x, int y, int width, int height);
    
    public abstract void fillRect(int x, int y, int width, int height);
    
    public abstract void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight);
    
    public abstract void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight);
    
    public abstract void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3);
    
    public abstract void drawImage(Image img, int x, int y, int anchor);
    
    public abstract void drawRegion(Image src, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor);
    
    public abstract void drawString(String str, int x, int y, int anchor);
    
    public void drawChar(char character, int x, int y, int anchor) {
        drawString(String.valueOf(character), x, y, anchor);
    }
    
    /**
     * Fills the pie of the ellipse inside x, y, width, height as a fan of triangles. Angles are in
     * degrees, 0 at three o'clock, counter-clockwise positive (MIDP).
     */
    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        // An empty box or a zero sweep draws nothing.
        if (width <= 0 || height <= 0 || arcAngle == 0) return;
        // The sweep is clamped to one full turn in either direction, since more would only draw
        // over the same area.
        if (arcAngle > 360) arcAngle = 360;
        if (arcAngle < -360) arcAngle = -360;
        
        float rx = width / 2f;
        float ry = height / 2f;
        float cx = x + rx;
        float cy = y + ry;
        // One segment per 10 degrees at most.
        int segments = (Math.abs(arcAngle) + 9) / 10;
        int px = Math.round(cx + rx * (float) Math.cos(Math.toRadians(startAngle)));
        // y is subtracted because screen y grows downward, which makes positive angles turn
        // counter-clockwise.
        int py = Math.round(cy - ry * (float) Math.sin(Math.toRadians(startAngle)));
        for (int i = 1; i <= segments; i++) {
            // Each angle is worked out from the start rather than added up, so rounding does not
            // drift and the last point lands exactly on startAngle + arcAngle.
            double a = Math.toRadians(startAngle + (double) arcAngle * i / segments);
            int nx = Math.round(cx + rx * (float) Math.cos(a));
            int ny = Math.round(cy - ry * (float) Math.sin(a));
            // Each triangle shares the centre and the previous rim point, so the fan has no gaps.
            fillTriangle(Math.round(cx), Math.round(cy), px, py, nx, ny);
            px = nx;
            py = ny;
        }
    }
}
