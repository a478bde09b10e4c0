package com.telbevio.sdk;

/**
 * Checks of strings that come from the server.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isNotEmpty(String s) {
        return s != null && s.length() > 0;
    }

    /**
     * A usable value: not null and not blank.
     */
    public static boolean isValid(String s) {
        // A string of spaces passes isNotEmpty but fails this check.
        return s != null && s.trim().length() > 0;
    }
}
