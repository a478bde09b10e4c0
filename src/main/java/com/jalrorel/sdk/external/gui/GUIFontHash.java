/*
 * Registers ImageFont objects under their file name, adding a leading slash if it is missing, so
 * "img/YCMain" becomes "/img/YCMain"; suspend and awake do nothing.
 */
package com.jalrorel.sdk.external.gui;

class GUIFontHash extends GUIObjectHash {

    public int add(Object f) {
        String fn = (((ImageFont) f).getFileName());
        if (fn.charAt(0) != '/') {
            fn = "/" + fn;
        }
        return add(fn, f);
    }

    public void suspend(int index) {
    }

    public void suspend(String key) {
    }

    public void awake(int index) {
    }

    public void awake(String key) {
    }
}
