/*
 * A node in a tree of laid-out text pieces, each holding a TYPE_ code, an alignment, bounds,
 * margins, an optional payload object and font, and child chunks added through addChild.
 */
package com.jalrorel.sdk.external.gui;

import java.util.Vector;

class GUITextChunk {

  public static final int TYPE_PARAGRAPH      = 0;
  public static final int TYPE_ALIGNMENT      = 1;
  public static final int TYPE_VALIGNMENT     = 2;
  public static final int TYPE_TEXT           = 3;
  public static final int TYPE_ANIMATION      = 4;
  public static final int TYPE_IMAGE          = 5;
  public static final int TYPE_ALIGNED_ANIMATION = 6;
  public static final int TYPE_ALIGNED_IMAGE     = 7;
  public static final int TYPE_LINEBREAK         = 8;
  public static final int TYPE_FONT          = 9;

  /**
   * Alignment defaults to 0 here; both constructors overwrite the -1 field initializers.
   */
  public GUITextChunk(int type) {
    this.type = type;
    align = 0;
  }

  public GUITextChunk(int type, int align) {
    this.type = type;
    this.align = align;
  }

  /**
   * The vector is created on the first call, so children stays null for a chunk that has none.
   */
  public void addChild(GUITextChunk child) {
    if (children == null) children = new Vector();
    children.addElement(child);
  }

  public int type = -1;
  public int align = -1;
  public final GUIRect bounds = new GUIRect();
  public Object object = null;
  public GUIFont font = null;
  public final GUISize leftTopMargin = new GUISize();
  public final GUISize rightBottomMargin = new GUISize();
  public Vector children = null;
};
