/*
 * Sets the graphics resource path for the 240 configuration.
 */
package com.jalrorel.sdk.external.gui;

class Res240Config extends GUIConfig {
    Res240Config() {
    }

    @Override
    public String getGraphicResPath() {
        return "/yourcraft/240";
    }
}
