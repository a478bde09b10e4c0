/*
 * Writes 0 into the profile's sex when the female button is checked; SexMaleCheckListener writes 1
 * the same way.
 */
package com.telbevio.sdk;

import android.widget.CompoundButton;

import com.telbevio.sdk.activity.PersonalActivity;

/**
 * Checking "female" sets the profile's sex to 0.
 */
public final class SexFemaleCheckListener implements CompoundButton.OnCheckedChangeListener {

    private PersonalActivity activity;

    public SexFemaleCheckListener(PersonalActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking changes nothing, so the button checked last decides the value.
        if (isChecked) {
            PersonalActivity.getProfile(activity).setSex(0);
        }
    }

}
