/*
 * Sets the graphics resource path for the 1920 configuration.
 */
package com.jalrorel.sdk.external.gui;

class Res1920Config extends GUIConfig {
    Res1920Config() {
    }

    @Override
    public String getGraphicResPath() {
        return "/yourcraft/1920";
    }
}
