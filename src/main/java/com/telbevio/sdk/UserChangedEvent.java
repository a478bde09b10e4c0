package com.telbevio.sdk;

/**
 * Posted on the {@link RequestManager} bus when a user logs in or out; data is the new state
 * ({@code Boolean} logged in).
 */
public class UserChangedEvent extends ApiResponse {

    public UserChangedEvent(boolean loggedIn) {
        super(0, "", loggedIn);
    }

    public boolean isLoggedIn() {
        // Unboxes the Boolean the constructor passed as data.
        return (Boolean) getData();
    }
}
