/*
 * Draws and measures strings in a bitmap font whose glyphs are animations in an ImageManager. init
 * loads those animations and a string table from file + ".txt", sorts the glyph characters and
 * records each one's animation index, then derives space width, height and tracking from the glyph
 * metrics. binaryIndexOf maps a character to its animation index, and drawString, stringWidth and
 * charIndexAt advance by the same per-character width, so measuring matches drawing. init must run
 * before any drawing or measuring.
 */
package com.jalrorel.sdk.external.gui;

import com.jalrorel.sdk.gui.RenderContext;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

class ImageFont {

  private char chStart = '\0';
  private char chEnd = '\0';
  private int spaceWidth = 0;
  private int tracking = 0;
  private ImageManager fontImageManager = null;
  private String characters = null;
  private int animIndices[] = null;
  private int height = 0;
  private String fileName = null;

  public ImageFont() {
  }

  public ImageFont(String file) throws IOException {
    init(file);
  }

  public void init(String file) throws IOException {
    spaceWidth = tracking = height = 0;
    fileName = file;
    fontImageManager = new ImageManager();
    fontImageManager.init(file, this);

    StringManager sm = new StringManager();
    sm.init(file + ".txt", 2);
    Hashtable animations = sm.getAllItems();

    StringBuffer sb = new StringBuffer(animations.size());

    // insertion sort of the glyph characters so binaryIndexOf can search them
    for (Enumeration enu = animations.keys(); enu.hasMoreElements();) {
      // Only the first character of each key is used; an empty key makes charAt throw, and two
      // keys sharing a first character put that character in twice.
      char c = ((String) enu.nextElement()).charAt(0);
      boolean found = false;
      for (int i = 0; i < sb.length(); i++) {
        if (sb.charAt(i) > c) {
          sb.insert(i, c);
          found = true;
          break;
        }
      }
      if (!found) sb.append(c);
    }
    characters = sb.toString();

    animIndices = new int[animations.size()];
    for (int i = 0; i < characters.length(); i++) {
      char c = characters.charAt(i);
      String frame = new String(new char[] {
          c
      });
      animIndices[i] = fontImageManager.getIndexByName(frame);
    }
    // binaryIndexOf returns an animation index, so when 'A' is absent the width of animation 0 is
    // used.
    int index = binaryIndexOf('A');
    if (index < 0) index = 0;
    spaceWidth = fontImageManager.getAnimation(index).getWidth();

    GUIPoint pt = new GUIPoint();
    int minY = -1;
    int maxY = -1;
    for (int i = 0, cnt = fontImageManager.getAnimationsCount(); i < cnt; ++i) {
      Animation anim = fontImageManager.getAnimation(i);
      anim.getMinPoint(pt);
      if (pt.y < minY || minY == -1) minY = pt.y;
      anim.getMaxPoint(pt);
      if (pt.y > maxY || maxY == -1) maxY = pt.y;
    }
    // Height runs from 0 unless minY is negative: minY -3 with maxY 10 gives 13, and minY 2 with
    // maxY 10 gives 10.
    height = maxY - (minY < 0 ? minY : 0);

    tracking = spaceWidth >> 3;
  }

  /**
   * Needs a non-empty characters string, because at length 0 mid is -1 and charAt throws. Finding
   * 'C' in "ABC" probes B, moves low to 2, then matches C and returns animIndices[2].
   */
  int binaryIndexOf(char c) {
    int low = 0;
    int high = characters.length() - 1;
    do {
      int mid = (low + high) >> 1;
      char midChar = characters.charAt(mid);
      if (c < midChar) high = mid - 1;
      else low = mid + 1;
      if (c >= midChar && midChar >= c) {
        return c == midChar ? animIndices[mid] : -1;
      }
    } while (low <= high);
    return -1;
  }

  /**
   * Reads a UTF string and then an int, in that order; an empty string throws at charAt(0).
   */
  void load(DataInputStream iS) throws IOException {
    characters = iS.readUTF();
    chStart = characters.charAt(0);
    chEnd = characters.charAt(characters.length() - 1);
    tracking = iS.readInt();
  }

  /**
   * Bits 1 and 8 and bits 0x40 and 0x20 are tested separately, so both offsets apply when both
   * bits are set; characters without a glyph are skipped without advancing.
   */
  void drawString(RenderContext rc, String text, int X, int Y, int anchor, int channel) {
    int hAnchor = (anchor & 1);
    if (hAnchor == 1) X -= this.stringWidth(text) >> 1;
    if ((anchor & 8) == 8) X -= this.stringWidth(text);
    if ((anchor & 0x40) == 0x40) Y -= this.getHeight() >> 1;
    if ((anchor & 0x20) == 0x20) Y -= this.getHeight();

    if (this.getHeight() + Y < 0) return;

    int x = X;

    int len = text.length();

    for (int i = 0; i < len; i++) {
      char ch = text.charAt(i);
      if (ch == ' ') {
        x += spaceWidth + this.tracking;
        continue;
      }

      int animation = binaryIndexOf(ch);
      if (animation < 0) {
        continue;
      }

      fontImageManager.drawAnimation(rc, animation, x, Y, channel, 0, false);

      int w = fontImageManager.getAnimation(animation).getWidth();

      x += w + this.tracking;
    }
  }

  public int stringWidth(String text) {
    int w = 0;
    for (int i = 0, cnt = text.length(); i < cnt; ++i) {
      w += getCharWidth(text.charAt(i));
    }
    return w;
  }

  public final int getHeight() {
    return height;
  }

  String getFileName() {
    return fileName;
  }

  public int getColor() {
    return 0;
  }

  public void setColor(int rgb) {
  }

  public void drawString(RenderContext rc, String text, int X, int Y, int anchor) {
    this.drawString(rc, text, X, Y, anchor, 0);
  }

  public void drawSubstring(RenderContext rc, String str, int offset, int len, int x, int y, int anchor) {
    drawString(rc, str.substring(offset, offset + len), x, y, anchor);
  }

  public int substringWidth(String str, int offset, int len) {
    return stringWidth(str.substring(offset, offset + len));
  }

  /**
   * The loop stops before the last character, so an x inside that character also returns length;
   * with widths 10, 12 and 8, x 15 gives 1.
   */
  public int charIndexAt(String text, int x) {
    int width = stringWidth(text);
    int length = text.length();

    if (x >= width) return length;

    width = 0;
    for (int i = 0; i < length - 1; ++i) {
      width = getCharWidth(text.charAt(i));
      if (x < width) {
        return i;
      }
      x -= width;
    }

    return length;
  }

  private int getCharWidth(char ch) {
    if (ch == ' ') {
      return spaceWidth + tracking;
    }
    int animation = binaryIndexOf(ch);
    if (animation < 0) return 0;
    return fontImageManager.getAnimation(animation).getWidth() + this.tracking;
  }
}
