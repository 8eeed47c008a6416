package com.dormezo.birthdays.helpers;

import androidx.annotation.NonNull;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Date arithmetic on birthdays; only the calendar day counts, not the time of day.
 */
public final class BirthdateHelper {

    /**
     * Birth years before this mean the year is unknown (contacts often store such birthdays with
     * a placeholder year).
     */
    private static final int FIRST_KNOWN_BIRTH_YEAR = 1900;

    private BirthdateHelper() {
    }

    /**
     * Sets outNextBirthDate to the next day, today included, that falls on birthday's month and
     * day. A 29 February birthday falls on 1 March in other years.
     */
    public static void calculateNextBirthDate(@NonNull Date outNextBirthDate, @NonNull Date birthday, @NonNull Date now) {
        Calendar today = startOfDay(now);
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthday);

        Calendar next = (Calendar) today.clone();
        setMonthAndDay(next, birth);
        if (next.before(today)) {
            next.set(Calendar.YEAR, today.get(Calendar.YEAR) + 1);
            setMonthAndDay(next, birth);
        }
        outNextBirthDate.setTime(next.getTimeInMillis());
    }

    /**
     * Whole days from from to to, negative when to is earlier.
     */
    public static long getDaysDifference(@NonNull Date from, @NonNull Date to) {
        long diff = startOfDay(to).getTimeInMillis() - startOfDay(from).getTimeInMillis();
        // Rounded, so a daylight saving shift of an hour does not lose a day.
        return Math.round(diff / (double) TimeUnit.DAYS.toMillis(1));
    }

    /**
     * Full years between birthday and at; -1 when the birth year is unknown or birthday is after at.
     */
    public static int calculateAgeInYears(@NonNull Date at, @NonNull Date birthday) {
        Calendar atCalendar = Calendar.getInstance();
        atCalendar.setTime(at);
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthday);
        if (birth.get(Calendar.YEAR) < FIRST_KNOWN_BIRTH_YEAR) {
            return -1;
        }

        int age = atCalendar.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        int atMonth = atCalendar.get(Calendar.MONTH);
        int birthMonth = birth.get(Calendar.MONTH);
        if (atMonth < birthMonth || (atMonth == birthMonth && atCalendar.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age < 0 ? -1 : age;
    }

    public static boolean areDatesOfSameMonthAndDayInMonth(@NonNull Date first, @NonNull Date second) {
        Calendar firstCalendar = Calendar.getInstance();
        firstCalendar.setTime(first);
        Calendar secondCalendar = Calendar.getInstance();
        secondCalendar.setTime(second);
        return firstCalendar.get(Calendar.MONTH) == secondCalendar.get(Calendar.MONTH)
                && firstCalendar.get(Calendar.DAY_OF_MONTH) == secondCalendar.get(Calendar.DAY_OF_MONTH);
    }

    private static Calendar startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    private static void setMonthAndDay(Calendar target, Calendar birth) {
        // Day 1 first, so that setting the month never overflows from a long month's last day.
        target.set(Calendar.DAY_OF_MONTH, 1);
        target.set(Calendar.MONTH, birth.get(Calendar.MONTH));
        target.add(Calendar.DAY_OF_MONTH, birth.get(Calendar.DAY_OF_MONTH) - 1);
    }
}
