package com.telbevio.sdk;

/**
 * Gets the user's data from a social sign-in (Facebook, Google) to register with.
 */
public interface RegisterListener {
    /**
     * data carries what the sign-in service gave; its birth date may be null.
     */
    void onRegister(RegistrationData data);
}
