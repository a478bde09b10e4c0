/*
 * Sets the graphics resource path for the 480 configuration.
 */
package com.jalrorel.sdk.external.gui;

class Res480Config extends GUIConfig {
    Res480Config() {
    }

    @Override
    public String getGraphicResPath() {
        return "/yourcraft/480";
    }
}
