package com.jalrorel.sdk.google;

/**
 * Base64 text of bytes, through the SDK's Base64Coder.
 */
final class Base64 {

    /**
     * Never instantiated; it has only a static method.
     */
    private Base64() {
    }

    static final String encode(byte[] data) {
        // Base64Coder gives chars, and they are turned into a String.
        return new String(com.jalrorel.sdk.Utils.Base64Coder.encode(data));
    }
}
