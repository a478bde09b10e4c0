package com.telbevio.sdk;

/**
 * Receives one result of an action.
 */
public interface ResultCallback<T> {

    /**
     * May be called with null; the implementations here check for it before reading the result.
     */
    void onResult(T result);
}
