package com.telbevio.sdk;

/**
 * A parameter added to the request before it in a {@link BatchRequest}.
 */
public class ExtraParam {

    private final String key;
    /**
     * The value is always a string, so numbers must be passed as text.
     */
    private final String value;

    public ExtraParam(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
