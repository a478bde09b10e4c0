package com.telbevio.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers a user by e-mail (the login), with what a sign-in service knows of them; the server
 * mails the password. A registered user is logged in.
 */
public class SignUpRequest extends AuthRequest {

    private String firstName;
    private String lastName;
    private String phone;
    private Long birthDate;
    /**
     * -1 means not set, and "sex" is then left out.
     */
    private int gender = -1;

    public SignUpRequest(String login) {
        super(login);
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /** Epoch milliseconds. */
    public void setBirthDate(Long birthDate) {
        this.birthDate = birthDate;
    }

    /** 1 male, 0 female. */
    public void setGender(int gender) {
        this.gender = gender;
    }

    @Override
    public String getPath() {
        return "register";
    }

    @Override
    protected void writeParams(JSONObject params) throws JSONException {
        // The superclass writes the login before the profile fields.
        super.writeParams(params);
        // putOpt skips null values, so unset fields are not sent at all.
        params.putOpt("firstName", firstName);
        params.putOpt("lastName", lastName);
        params.putOpt("phone", phone);
        params.putOpt("birthDate", birthDate);
        if (gender != -1) {
            params.put("sex", gender);
        }
    }
}
