package com.telbevio.sdk;

import android.content.Context;
import android.os.Message;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Texts of dates: a date of birth, and the time left until an offer or coupon expires.
 */
public final class DateFormatter {

    private static final long SECOND = 1000L;
    private static final long MINUTE = 60 * SECOND;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private DateFormatter() {
    }

    /**
     * A date in the user's medium date format, e.g. "Mar 5, 1990".
     */
    public static String format(Date date) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }

    /**
     * Time left until the end of the given day, as "3d 04:05:06" ("04:05:06" on the last day,
     * "00:00:00" once it has passed). While time is left, the message is sent to its handler again
     * one second later, so the handler can show the new text.
     */
    public static String format(Context context, Birthday validUntil, Message refresh) {
        // Example: left = 273906000 ms gives "3d 04:05:06", which is 3 whole days plus 4 h, 5 min
        // and 6 s.
        long left = validUntil.getTime() - System.currentTimeMillis();
        // Once expired, no refresh is sent, so the countdown stops.
        if (left <= 0) {
            return "00:00:00";
        }
        // A message without a target handler is not sent again.
        if (refresh != null && refresh.getTarget() != null) {
            // The same Message object is sent again, so it must not already be queued.
            refresh.getTarget().sendMessageDelayed(refresh, SECOND);
        }
        long days = left / DAY;
        // Locale.ENGLISH keeps ASCII digits whatever the user's locale.
        String time = String.format(Locale.ENGLISH, "%02d:%02d:%02d",
                (left % DAY) / HOUR, (left % HOUR) / MINUTE, (left % MINUTE) / SECOND);
        return days > 0 ? days + "d " + time : time;
    }
}
