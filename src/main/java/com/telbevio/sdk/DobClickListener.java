/*
 * Opens a DatePickerDialog preset to the profile's birth date, or to today when none is set. On
 * confirmation it stores the chosen day in the profile as milliseconds and shows it, formatted, in
 * the date of birth view.
 */
package com.telbevio.sdk;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;

import com.telbevio.sdk.activity.PersonalActivity;

import java.util.Calendar;

/**
 * The date of birth opens a date picker (at the profile's date, or today); the picked date goes
 * into the profile and the view.
 */
public final class DobClickListener implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    private PersonalActivity activity;

    public DobClickListener(PersonalActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Calendar.getInstance starts at the current time, which is the fallback when the profile
        // has no birth date.
        Calendar c = Calendar.getInstance();
        Long dob = PersonalActivity.getProfile(activity).getBirthDate();
        if (dob != null) {
            c.setTimeInMillis(dob);
        }
        new DatePickerDialog(PersonalActivity.asContext(activity), this,
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        // clear zeroes every field, so the stored value is local midnight of the chosen day rather
        // than that day at the current time of day.
        c.clear();
        // DatePicker months are zero-based like Calendar's, so they pass straight through: picking
        // 5 March 1990 gives year 1990, month 2, day 5.
        c.set(year, month, dayOfMonth);
        PersonalActivity.getProfile(activity).setBirthDate(c.getTimeInMillis());
        PersonalActivity.getDobView(activity).setText(DateFormatter.format(c.getTime()));
    }

}
