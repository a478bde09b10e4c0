package com.telbevio.sdk;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.Calendar;

/**
 * A calendar date (month from 1): a date of birth, or the date an offer or coupon is valid until.
 */
public class Birthday implements Serializable {

    private static final long serialVersionUID = 1L;

    public final int year;
    public final int month;
    public final int day;

    public Birthday(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    /**
     * Milliseconds of the end of that day, local time.
     */
    public long getTime() {
        Calendar c = Calendar.getInstance();
        c.clear();
        // Calendar months count from 0, this class's from 1, so month 1 becomes Calendar's 0.
        // 23:59:59 keeps the whole last day valid. clear() leaves the milliseconds at 0.
        c.set(year, month - 1, day, 23, 59, 59);
        return c.getTimeInMillis();
    }

    static Birthday fromJson(JSONObject o) {
        // Missing fields read as 0.
        return o == null ? null : new Birthday(o.optInt("year"), o.optInt("month"), o.optInt("day"));
    }

    @Override
    public String toString() {
        // Zero-padded year-month-day.
        return String.format("%04d-%02d-%02d", year, month, day);
    }
}
