/*
 * Registers ImageManager objects under their file name, prefixed with a slash when it is missing;
 * the suspend and awake hooks are deliberately empty.
 */
package com.jalrorel.sdk.external.gui;

class GUIImageManagerHash extends GUIObjectHash {

    public int add(Object f) {
        String fn = ((ImageManager) f).getFileName();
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
