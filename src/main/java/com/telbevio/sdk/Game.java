/*
 * Builds a game-wall entry from one JSON object and then serves its values through read-only
 * getters. fromJson is the only place that fills the fields, so a Game is only fully set up when
 * created through it. Nested values are read the same way: the developer's name comes from a
 * sub-object, and each element of the platforms array goes through Platform.fromJson in array
 * order.
 */
package com.telbevio.sdk;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A game of the games wall and its page: image, texts, developer, screenshots and platforms.
 */
public class Game implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The game's developer; displayName is the name shown.
     */
    public static class Developer implements Serializable {

        private static final long serialVersionUID = 1L;

        public String displayName;
    }

    private int id;
    private String title;
    private String imageUrl;
    private String version;
    private String description;
    private Developer developer;
    private List<String> screenshots;
    private List<Platform> platforms;

    static Game fromJson(JSONObject o) {
        Game game = new Game();
        // optInt gives 0 when "id" is absent or not a number, so 0 is what a missing id looks
        // like.
        game.id = o.optInt("id");
        game.title = Json.string(o, "title");
        game.imageUrl = Json.string(o, "imageUrl");
        game.version = Json.string(o, "version");
        game.description = Json.string(o, "description");
        // The developer object is created even when the JSON has no "developer" key, so
        // getDeveloper() returns an object whose displayName is null rather than returning null
        // itself.
        game.developer = new Developer();
        JSONObject developer = o.optJSONObject("developer");
        // The shown name is read from the short key "dn", not "displayName".
        game.developer.displayName = developer != null ? Json.string(developer, "dn") : null;
        game.screenshots = Json.stringList(o, "screenshots");
        game.platforms = new ArrayList<Platform>();
        JSONArray platforms = o.optJSONArray("platforms");
        // The null check is inside the loop condition, so a missing "platforms" array leaves an
        // empty list instead of a null one.
        for (int i = 0; platforms != null && i < platforms.length(); i++) {
            game.platforms.add(Platform.fromJson(platforms.optJSONObject(i)));
        }
        return game;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getVersion() {
        return version;
    }

    public String getDescription() {
        return description;
    }

    public Developer getDeveloper() {
        return developer;
    }

    public Iterable<String> getScreenshots() {
        return screenshots;
    }

    public Iterable<Platform> getPlatforms() {
        return platforms;
    }
}
