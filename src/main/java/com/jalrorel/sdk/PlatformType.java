/*
 * Byte codes naming platforms; the Android code reuses the generic platform value.
 */
package com.jalrorel.sdk;

class PlatformType {
    static final byte PLATFORM = 1;
    static final byte PLATFORM_ANDROID = PLATFORM;
    static final byte PLATFORM_BLACKBERRY5 = 5;
}
