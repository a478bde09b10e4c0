/*
 * Display modes that TopMenu applies to its signed-in layout.
 */
package com.telbevio.sdk.ui;

public enum MenuMode {
    LOGINED,
    FILTER,
    PERSONAL,
    NO_POINTS
}
