/*
 * Builds resource paths for a project: each font path is the subclass's graphic resource path with
 * a fixed font name appended directly, with no separator added.
 */
package com.jalrorel.sdk.external.gui;

// project specific configuration (eg. font configuration)


abstract class GUIConfig {
  /* common */
  public String getLogoCounterFontPath() { return getGraphicResPath() + "YCLogoCounter"; }
  public String getMainFontPath() { return getGraphicResPath() + "YCMain"; }
  public String getHeadlineRedFontPath() { return getGraphicResPath() + "YCHeadlineRed"; }
  public String getHeadlineRedBoldFontPath() { return getGraphicResPath() + "YCHeadlineRed_Bold"; }
  public String getDroidSansFontPath() { return getGraphicResPath() + "DroidSans";  }

  /* project specific */
  public abstract String getGraphicResPath();

  /**
   * The default GUI resource root, which a subclass can override.
   */
  public String getGUIResPath()     { return "/yourcraft"; }

}
