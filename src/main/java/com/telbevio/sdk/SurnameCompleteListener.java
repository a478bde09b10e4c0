/*
 * Copies the finished text of the surname field into the activity's profile object, replacing the
 * surname it held.
 */
package com.telbevio.sdk;

import com.telbevio.sdk.activity.PersonalActivity;
import com.telbevio.sdk.ui.OnCompleteListener;

/**
 * Puts the edited surname into the profile that Save sends.
 */
public final class SurnameCompleteListener implements OnCompleteListener {

    private PersonalActivity activity;

    public SurnameCompleteListener(PersonalActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onComplete(CharSequence text) {
        // toString makes the CharSequence a String; an empty field stores an empty surname.
        PersonalActivity.getProfile(activity).setSurname(text.toString());
    }

}
