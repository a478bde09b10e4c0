package com.telbevio.sdk;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A platform a game is published on (a store), with its button image and link.
 */
public class Platform implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String imageUrl;
    private String url;

    static Platform fromJson(JSONObject o) {
        Platform platform = new Platform();
        platform.name = Json.string(o, "name");
        platform.imageUrl = Json.string(o, "imageUrl");
        platform.url = Json.string(o, "url");
        return platform;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }
}
