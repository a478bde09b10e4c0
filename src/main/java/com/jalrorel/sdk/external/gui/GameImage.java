/*
 * Describes a rectangle inside an ImageManager's image together with a transform code, which
 * SetTransform applies by remapping the offsets and size; cloneObject copies every field and
 * shares the same ImageManager.
 */
package com.jalrorel.sdk.external.gui;

class GameImage
{
  public ImageManager imgManager = null;
  public int xOffset = 0;
  public int yOffset = 0;
  public int width = 0;
  public int height = 0;
  public int Transform = 0;

  /**
   * Remaps from the current values on each call, so imgManager must be set for codes 2, 5 and 6.
   * For code 2 with imageWidth 100, xOffset 10 and width 20, xOffset becomes 70, and a second call
   * restores 10.
   */
  public void SetTransform(int newTransform) {
    Transform = newTransform;
    if (newTransform == 2) {
      xOffset = imgManager.imageWidth - xOffset - width;
    }
    if ((newTransform == 6) || (newTransform == 5)) {
      int tmp = width;
      width = height;
      height = tmp;
      if (newTransform == 6) {
        tmp = xOffset;
        xOffset = yOffset;
        yOffset = imgManager.imageWidth - tmp - height;
      } else {
        tmp = xOffset;
        xOffset = imgManager.imageHeight - yOffset - width;
        yOffset = tmp;
      }
    }
  }

  public GameImage cloneObject() {
    GameImage _gmg = new GameImage();
    _gmg.imgManager = imgManager;
    _gmg.xOffset = xOffset;
    _gmg.yOffset = yOffset;
    _gmg.width = width;
    _gmg.height = height;
    _gmg.Transform = Transform;
    return _gmg;
  }
}
