/*
 * Static helpers that load an image by trying several file extensions, parse boolean strings, and
 * turn alignment bits into a negative drawing offset.
 */
package com.jalrorel.sdk.external.gui;

import javax.microedition.lcdui.Image;

final class GUIUtils {
  /**
   * Tries .png, .gif, .jpg and then the bare name, keeping the first image created; if all fail it
   * returns null and prints only the last exception.
   */
  public static final Image loadImage(String fileName) {
    Image image = null;
    Throwable exception = null;
    String[] extensions = new String[] {
        ".png",
        ".gif",
        ".jpg",
        ""
    };
    for (int j = 0; j < extensions.length; j++) {
      try {
        image = Image.createImage(fileName + extensions[j]);
        if (image != null) break;
      } catch (Throwable ex) {
        exception = ex;
      }
    }
    if (image == null) {
      if (exception != null) exception.printStackTrace();
    }
    return image;
  }

  public static final boolean parseBoolean(String str) {
    if (str == null) return false;
    return "1".equals(str) || "true".equalsIgnoreCase(str);
  }

  /**
   * Bit 1 wins over bit 8: width 40 gives -20 for bit 1 and -40 for bit 8 alone.
   */
  public static final int getDX(int align, int width) {
    int dx = 0;
    if ((align & 1) != 0) {
      dx -= (width >> 1);
    } else if ((align & 8) != 0) {
      dx -= width;
    }
    return dx;
  }

  /**
   * Bits 0x42 halve the height and bit 0x20 alone shifts by all of it.
   */
  public static final int getDY(int align, int height) {
    int dy = 0;
    if ((align & 0x42) != 0) {
      dy -= (height >> 1);
    } else if ((align & 0x20) != 0) {
      dy -= height;
    }
    return dy;
  }
};
