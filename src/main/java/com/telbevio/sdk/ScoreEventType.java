package com.telbevio.sdk;

/**
 * Type of the events that carry the user's new score; listeners register under this type
 * ({@code RequestManager.register(ScoreEventType.class, ...)}) and receive {@link ScoreEvent}s.
 */
public interface ScoreEventType {

    /**
     * The new balance, as carried by ScoreEvent.
     */
    int getScore();
}
