package com.jalrorel.sdk;

class PlatformType {
    static final byte PLATFORM = 1;
}
