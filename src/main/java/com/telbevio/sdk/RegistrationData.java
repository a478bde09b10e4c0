/*
 * Holds the profile fields a sign-in service reported for one user, for use when registering;
 * every field is final and set once in the constructor, then only read.
 */
package com.telbevio.sdk;

/**
 * A user's data from a sign-in service (Facebook, Google), to register with.
 */
public class RegistrationData {

    private final String login;
    private final String email;
    private final String firstName;
    private final String lastName;
    private final String phone;
    /**
     * Boxed so that an unknown birth date can stay null, while gender is a plain int.
     */
    private final Long birthDate;
    private final int gender;

    /**
     * @param birthDate epoch milliseconds, or null
     * @param gender 1 male, 0 female
     */
    public RegistrationData(String login, String email, String firstName, String lastName,
                            String phone, Long birthDate, int gender) {
        this.login = login;
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.phone = phone;
        this.birthDate = birthDate;
        this.gender = gender;
    }

    public String getLogin() {
        return login;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * May return null when the service gave no birth date, so callers must check before unboxing.
     */
    public Long getBirthDate() {
        return birthDate;
    }

    public int getGender() {
        return gender;
    }
}
