package com.drasavel.model;

/**
 * Envelope of the mediation server's answers. The server flags a new config with update (apply
 * now) or updatePending (apply when the next ad opens).
 */
public class ApiResponse<T> {

    public T data;
    /**
     * When both flags are set, update wins and updatePending is not signalled.
     */
    public boolean update;
    public boolean updatePending;
}
