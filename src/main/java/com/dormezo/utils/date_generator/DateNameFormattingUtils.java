package com.dormezo.utils.date_generator;

import android.content.Context;
import android.text.format.DateFormat;

import androidx.annotation.NonNull;

import java.util.Calendar;
import java.util.Date;

/**
 * Calendar day helpers and date/time text in the device's chosen format.
 */
public final class DateNameFormattingUtils {

    private DateNameFormattingUtils() {
    }

    /** True when both calendars fall on the same calendar day. */
    public static boolean areOfSameDate(@NonNull Calendar first, @NonNull Calendar second) {
        return first.get(Calendar.ERA) == second.get(Calendar.ERA)
                && first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    /** Moves the calendar to the start of its day. */
    public static void resetTime(@NonNull Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /** The time of day, in 12 or 24 hour form as the device is set. */
    @NonNull
    public static String formatTimeUsingDeviceSettings(@NonNull Context context, @NonNull Date date) {
        return DateFormat.getTimeFormat(context).format(date);
    }

    /** The date in the device's short date format. */
    @NonNull
    public static String formatDateUsingDeviceSettings(@NonNull Context context, @NonNull Date date) {
        return DateFormat.getDateFormat(context).format(date);
    }
}
