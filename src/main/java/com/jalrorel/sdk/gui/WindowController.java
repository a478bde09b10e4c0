package com.jalrorel.sdk.gui;

/**
 * Provides access to Window properties
 */
public interface WindowController {
    
    /**
     * Close the Window
     */
    public void close();

    /**
     * Get the Window X coordinate
     */
    public int getX();

    /**
     * Get the Window Y coordinate
     */
    public int getY();

    /**
     * Get the Window width in pixels
     */
    public int getWidth();

    /**
     * Get the Window height in pixels
     */
    public int getHeight();

    /**
     * Get the Window anchor (top/left/vcenter/...)
     */
    public int getAnchor();

    /**
     * Change window position
     */
    public void setPosition(int anchor, int x, int y);

    /**
     * Tell Window it needs repaint
     */
    public void refresh();

}
