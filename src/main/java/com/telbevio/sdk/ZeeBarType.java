package com.telbevio.sdk;

/**
 * The kinds of bar {@link TelbeVio#createBar} puts on a game's screen.
 */
public enum ZeeBarType {
    TOP,
    BOTTOM,
    LEVEL
}
