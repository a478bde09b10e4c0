package com.telbevio.sdk;

/**
 * Tag of the action bar's welcome text: when it was shown and how many times it has changed.
 */
public class WelcomeTag {

    /**
     * Both fields are final; a change of state needs a new tag.
     */
    public final long time;
    public final int changeCount;

    public WelcomeTag(long time, int changeCount) {
        this.time = time;
        this.changeCount = changeCount;
    }
}
