/*
 * When the nick field finishes editing, its text is stored as a String in the profile held by the
 * PersonalActivity; nothing is sent at this point.
 */
package com.telbevio.sdk;

import com.telbevio.sdk.activity.PersonalActivity;
import com.telbevio.sdk.ui.OnCompleteListener;

/**
 * Puts the edited nick into the profile that Save sends.
 */
public final class NickCompleteListener implements OnCompleteListener {

    private PersonalActivity activity;

    public NickCompleteListener(PersonalActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onComplete(CharSequence text) {
        PersonalActivity.getProfile(activity).setNick(text.toString());
    }

}
