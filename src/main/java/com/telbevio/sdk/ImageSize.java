/*
 * Holds the image size to request from the server, plus an optional largest size for secondary
 * images. writeTo puts these values into a request's JSON parameters.
 */
package com.telbevio.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Size in pixels the server should give the images of an answer, and the largest size for its
 * secondary images (0 = not set).
 */
public class ImageSize {

    private int width;
    private int height;
    private int maxWidth;
    private int maxHeight;

    public ImageSize() {
    }

    public ImageSize(int width, int height) {
        setSize(width, height);
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setMaxSize(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    /**
     * Width and height are always sent, as 0 if never set.
     */
    void writeTo(JSONObject params) throws JSONException {
        params.put("imageWidth", width);
        params.put("imageHeight", height);
        // The maximum pair is sent only when either value is positive, and then both go together;
        // for example, setMaxSize(0, 480) sends a maxImageWidth of 0 and a maxImageHeight of 480.
        if (maxWidth > 0 || maxHeight > 0) {
            params.put("maxImageWidth", maxWidth);
            params.put("maxImageHeight", maxHeight);
        }
    }
}
