/*
 * Collects only the profile fields a caller sets into one JSON object and sends it under the
 * "profile" key; the answer is parsed into a ProfileData and kept by ApiClient on success. Every
 * setter goes through set, so setting a field twice keeps the last value, and fields never set are
 * left out.
 */
package com.telbevio.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves the user's profile; only the fields set are sent. The result is the saved
 * {@link ProfileData}, also kept by {@link ApiClient}.
 */
public class ProfileUpdateRequest extends ApiRequest {

    private final JSONObject fields = new JSONObject();

    private void set(String key, Object value) {
        try {
            // A null value is stored as JSONObject.NULL, because put with a plain null would
            // remove the key instead of sending an explicit null.
            fields.put(key, value != null ? value : JSONObject.NULL);
        } catch (JSONException e) {
            // put's checked JSONException is rethrown unchecked with the key as the message, so
            // setters need not declare it.
            throw new IllegalArgumentException(key, e);
        }
    }

    public void setSiteId(int siteId) {
        set("siteId", siteId);
    }

    public void setNick(String nick) {
        set("nick", nick);
    }

    public void setName(String name) {
        set("name", name);
    }

    public void setSurname(String surname) {
        set("surname", surname);
    }

    public void setCountryId(int countryId) {
        set("countryId", countryId);
    }

    public void setCityId(int cityId) {
        set("cityId", cityId);
    }

    public void setLanguageId(int languageId) {
        set("languageId", languageId);
    }

    /** 1 male, 0 female. */
    public void setSex(int sex) {
        set("sex", sex);
    }

    public void setBirthday(Birthday birthday) {
        // The date goes as a nested object of year, month and day; birthday must not be null,
        // since its fields are read directly.
        try {
            set("birthDate", new JSONObject().put("year", birthday.year).put("month", birthday.month)
                    .put("day", birthday.day));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void setNotify(boolean notify) {
        set("notify", notify);
    }

    @Override
    public String getPath() {
        return "profile/update";
    }

    @Override
    protected void writeParams(JSONObject params) throws JSONException {
        params.put("profile", fields);
    }

    @Override
    protected Object parse(Object data) {
        return ProfileData.fromJson((JSONObject) data);
    }

    @Override
    void onAnswer(ApiResponse response) {
        // Only a successful answer replaces the kept profile; an error leaves the earlier one in
        // place.
        if (response.isSuccess()) {
            ApiClient.getInstance().setProfile((ProfileData) response.getData());
        }
    }
}
