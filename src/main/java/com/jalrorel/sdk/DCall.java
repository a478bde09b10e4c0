/*
 * Treats an object as equal only when AndroidUtils.androidDemoModule is set and equal to it.
 */
package com.jalrorel.sdk;

import javax.microedition.lcdui.AndroidUtils;

class DCall {
    public boolean equals(Object caller) {
        return AndroidUtils.androidDemoModule != null ? AndroidUtils.androidDemoModule.equals(caller) : false;
    }
}
