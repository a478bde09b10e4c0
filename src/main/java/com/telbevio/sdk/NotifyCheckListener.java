/*
 * Each change of the check box writes the new state into the activity's profile right away;
 * nothing is sent at this point.
 */
package com.telbevio.sdk;

import android.widget.CompoundButton;

import com.telbevio.sdk.activity.PersonalActivity;

/**
 * The notifications check box sets whether the user wants notifications.
 */
public final class NotifyCheckListener implements CompoundButton.OnCheckedChangeListener {

    private PersonalActivity activity;

    public NotifyCheckListener(PersonalActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        PersonalActivity.getProfile(activity).setNotify(isChecked);
    }

}
