/*
 * Hides either a platform system font or an ImageFont behind one drawing and measuring API, with
 * m_type set by the constructor. System-font drawing swaps the Graphics font in, and the colour
 * too when one is set, then restores both. Image-font drawing can cut text to a pixel width and
 * end it with an ellipsis. The width of a space is measured once, at construction.
 */
package com.jalrorel.sdk.external.gui;

import com.jalrorel.sdk.gui.RenderContext;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class GUIFont {

    public static final int TYPE_SYSTEM = 0;
    public static final int TYPE_IMAGE = 1;
    /**
     * Stays TYPE_SYSTEM unless the ImageFont constructor is used.
     */
    int m_type = TYPE_SYSTEM;
    ImageFont m_imageFont;
    Font m_systemFont;
    /**
     * -1 means draw with whatever colour the Graphics already has.
     */
    int m_systemFontColor;
    int m_spaceWidth;
    public static final int SIZE_FORMAT_PIXELS = 0;
    public static final int SIZE_FORMAT_CONSTANT = 1;

    public GUIFont(Font font, int colorRGBA) {
        m_systemFont = font;
        m_systemFontColor = colorRGBA;
        m_spaceWidth = stringWidth(" ");
    }

    public GUIFont(Font font) {
        m_systemFont = font;
        m_systemFontColor = -1;
        m_spaceWidth = stringWidth(" ");
    }

    public GUIFont(ImageFont font) {
        m_type = TYPE_IMAGE;
        m_imageFont = font;
        m_spaceWidth = stringWidth(" ");
    }

    /**
     * limitWidth 0 means no limit. The limit is applied only to image fonts; system-font text is
     * drawn in full.
     */
    public void drawString(RenderContext rc, String s, int x, int y, int justify, int limitWidth) {
        Graphics g = rc.graphics;
        int oldColor = 0;
        switch (m_type) {
            case TYPE_SYSTEM:
                if (m_systemFontColor != -1) {
                    oldColor = g.getColor();
                    rc.setColorRGBA(m_systemFontColor);
                }
                Font oldFont = g.getFont();
                g.setFont(m_systemFont);
                g.drawString(s, x, y, justify);
                g.setFont(oldFont);
                if (m_systemFontColor != -1) {
                    rc.setColorRGBA(oldColor);
                }
                break;
            case TYPE_IMAGE:
                String r = "";
                if (limitWidth != 0 && m_imageFont.stringWidth(s) > limitWidth) {
                    r = new String(s);
                    // Drops the last character until the text plus "..." fits or nothing is left.
                    // Example: with a limit of 50, characters 10 wide and "..." 9 wide, "abcdefg"
                    // (70) shrinks to "abcd" (40 + 9 = 49), giving "abcd...". If even "..." is
                    // wider than the limit, only "..." is drawn.
                    while (m_imageFont.stringWidth(r) + m_imageFont.stringWidth("...") > limitWidth && r.length() > 0) {
                        r = r.substring(0, r.length() - 1);
                    }
                    r = r + "...";
                    m_imageFont.drawString(rc, r, x, y, justify);
                } else {
                    m_imageFont.drawString(rc, s, x, y, justify);
                }
                break;
        }
    }

    final void drawString(RenderContext rc, String s, int x, int y, int justify) {
        drawString(rc, s, x, y, justify, 0);
    }

    /**
     * Any type other than the two known ones measures as 0; getHeight follows the same rule.
     */
    public int stringWidth(String s) {
        switch (m_type) {
            case TYPE_SYSTEM:
                return m_systemFont.stringWidth(s);
            case TYPE_IMAGE:
                return m_imageFont.stringWidth(s);
            default:
                return 0;
        }

    }

    public int getHeight() {
        switch (m_type) {
            case TYPE_SYSTEM:
                return m_systemFont.getHeight();
            case TYPE_IMAGE:
                return m_imageFont.getHeight();
            default:
                return 0;
        }

    }

    int getSpaceWidth() {
        return m_spaceWidth;
    }
}
