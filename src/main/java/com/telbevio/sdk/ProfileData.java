/*
 * Holds a user profile parsed from the server's JSON by fromJson, and also serves as the mutable
 * copy the personal screen edits through its setters. Missing JSON fields fall back to the opt
 * defaults, 0 or false, except sex, which falls back to 1. The three index fields are never read
 * from JSON; they start at -1 and change only through their setters.
 */
package com.telbevio.sdk;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The user's profile as the personal screen shows and edits it; the indexes are the positions
 * of the chosen country, city and language in the screen's lists.
 */
public class ProfileData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * id, email, imageUrl and points have no setters, so they change only by parsing a new
     * profile.
     */
    private int id;
    private String nick;
    private String name;
    private String surname;
    private String email;
    /**
     * The default of 1 matches the fallback in fromJson, so a new object and a parsed one without
     * "sex" agree.
     */
    private int sex = 1;
    private Long birthDate;
    private boolean notify;
    private int countryId;
    private int cityId;
    private int languageId;
    private String imageUrl;
    private int points;
    /**
     * -1 means no list position has been chosen yet; any real position is 0 or more.
     */
    private int countryIndex = -1;
    private int cityIndex = -1;
    private int languageIndex = -1;

    static ProfileData fromJson(JSONObject o) {
        ProfileData profile = new ProfileData();
        // optInt returns 0 when "id" is absent or not a number, so a profile without an id reads
        // as id 0.
        profile.id = o.optInt("id");
        profile.nick = Json.string(o, "nick");
        profile.name = Json.string(o, "name");
        profile.surname = Json.string(o, "surname");
        profile.email = Json.string(o, "email");
        // Passing 1 keeps an absent "sex" at the same value as the field default rather than 0.
        profile.sex = o.optInt("sex", 1);
        profile.birthDate = Json.time(o, "birthDate");
        // optBoolean gives false when "notify" is absent.
        profile.notify = o.optBoolean("notify");
        // Absent ids read as 0, which cannot be told apart from a real id of 0.
        profile.countryId = o.optInt("countryId");
        profile.cityId = o.optInt("cityId");
        profile.languageId = o.optInt("languageId");
        profile.imageUrl = Json.string(o, "imageUrl");
        profile.points = o.optInt("points");
        return profile;
    }

    public int getId() {
        return id;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getEmail() {
        return email;
    }

    /** 1 male, 0 female. */
    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    /** Date of birth in epoch milliseconds, or null. */
    public Long getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(Long birthDate) {
        this.birthDate = birthDate;
    }

    public boolean isNotify() {
        return notify;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public int getLanguageId() {
        return languageId;
    }

    public void setLanguageId(int languageId) {
        this.languageId = languageId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getPoints() {
        return points;
    }

    public int getCountryIndex() {
        return countryIndex;
    }

    public void setCountryIndex(int countryIndex) {
        this.countryIndex = countryIndex;
    }

    public int getCityIndex() {
        return cityIndex;
    }

    public void setCityIndex(int cityIndex) {
        this.cityIndex = cityIndex;
    }

    public int getLanguageIndex() {
        return languageIndex;
    }

    public void setLanguageIndex(int languageIndex) {
        this.languageIndex = languageIndex;
    }
}
