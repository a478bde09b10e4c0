/*
 * Holds the single GUIConfig that supplies resource path prefixes; it is chosen by screen size and
 * starts as the 240 config until setConfig runs.
 */
package com.jalrorel.sdk.external.gui;

class Config {
    static private GUIConfig cfg = new Res240Config();

    public static void setConfig(int width, int height) {
        // Min and max make orientation irrelevant. For example, 1920x1080 gives Res1920, 800x480
        // gives Res480, and 640x360 gives Res240 because 360 is below 480.
        int min = Math.min(width, height);
        int max = Math.max(width, height);
        if (max >= 1900) {
            cfg = new Res1920Config();
        } else if (max >= 640 && min >= 480) {
            cfg = new Res480Config();
        } else {
            cfg = new Res240Config();
        }
    }

    public static final GUIConfig getGUIConfig() {
        return cfg;
    }

    public static String getGUIResPath(String fileName) {
        // The result is the config prefix followed by fileName, which callers pass with a leading
        // slash.
        return cfg.getGUIResPath() + fileName;
    }

    public static String getGraphicResPath(String fileName) {
        return cfg.getGraphicResPath() + fileName;
    }

    public static int newsTabHeight() {
        return 60;
    }

    public static int newsTabReadBgColor() {
        return 0xffffffff;
    }
    public static int newsTabsUnreadBgColor() {
        return 0xffdedede;
    }
}
