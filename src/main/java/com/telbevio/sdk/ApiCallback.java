package com.telbevio.sdk;

/**
 * Receives the answer of a request ({@link #onSuccess}/{@link #onError}) or an event of the
 * {@link RequestManager} bus ({@link #onChanged}/{@link #onRemoved}). Always called on the main
 * thread.
 */
public interface ApiCallback {

    /**
     * Every method has an empty default, so a callback overrides only the events it needs.
     */
    default void onSuccess(ApiResponse response) {
    }

    default void onError(ApiResponse response) {
    }

    default void onChanged(ApiResponse event) {
    }

    default void onRemoved(ApiResponse event) {
    }
}
