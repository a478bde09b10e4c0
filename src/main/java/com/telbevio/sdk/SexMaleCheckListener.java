/*
 * Writes 1 into the profile's sex when the male button is checked; SexFemaleCheckListener writes 0
 * the same way.
 */
package com.telbevio.sdk;

import android.widget.CompoundButton;

import com.telbevio.sdk.activity.PersonalActivity;

/**
 * Checking "male" sets the profile's sex to 1.
 */
public final class SexMaleCheckListener implements CompoundButton.OnCheckedChangeListener {

    private PersonalActivity activity;

    public SexMaleCheckListener(PersonalActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking changes nothing, so the button checked last decides the value.
        if (isChecked) {
            PersonalActivity.getProfile(activity).setSex(1);
        }
    }

}
