/*
 * When the name field finishes editing, its text is stored as a String in the profile held by the
 * PersonalActivity; nothing is sent at this point.
 */
package com.telbevio.sdk;

import com.telbevio.sdk.activity.PersonalActivity;
import com.telbevio.sdk.ui.OnCompleteListener;

/**
 * Puts the edited name into the profile that Save sends.
 */
public final class NameCompleteListener implements OnCompleteListener {

    private PersonalActivity activity;

    public NameCompleteListener(PersonalActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onComplete(CharSequence text) {
        PersonalActivity.getProfile(activity).setName(text.toString());
    }

}
