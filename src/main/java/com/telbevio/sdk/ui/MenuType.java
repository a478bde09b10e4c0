/*
 * Menu type that TopMenu applies to its signed-out layout.
 */
package com.telbevio.sdk.ui;

public enum MenuType {
    NON_LOGINED(0);

    MenuType(int code) {
    }
}
