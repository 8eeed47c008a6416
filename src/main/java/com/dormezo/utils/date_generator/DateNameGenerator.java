package com.dormezo.utils.date_generator;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.DateUtils;

import com.dormezo.syncmeapp.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Base for turning a timestamp into a short label relative to an anchor "now". Subclasses set the
 * rules; the overloads below only build the two calendars.
 */
public abstract class DateNameGenerator {
    protected final Context mContext;

    public DateNameGenerator(@NonNull Context context) {
        // Keeps the application context, so a generator held for a long time does not keep an
        // Activity alive.
        mContext = context.getApplicationContext();
    }

    /**
     * Labels, checked in order: today (clock time, or "N minutes ago"), yesterday, weekday name
     * within the last 7 days, then "dd MMM", or "dd MMM yyyy" when the year differs.
     */
    public static class DateNameGenerator1 extends DateNameGenerator {
        /**
         * Formatters are created on first use and reused. SimpleDateFormat keeps mutable state, so
         * one instance should not be used from several threads at once.
         */
        private SimpleDateFormat mOtherYearFormatter;
        private SimpleDateFormat mSameYearFormatter;
        private final boolean mExactTimeForToday;
        private final boolean mUseLowercaseForFirstWord;

        public DateNameGenerator1(Context context, boolean willReturnExactTimeForToday) {
            this(context, willReturnExactTimeForToday, false);
        }

        public DateNameGenerator1(@NonNull Context context, boolean willReturnExactTimeForToday, boolean useLowercaseForFirstWord) {
            super(context);
            mExactTimeForToday = willReturnExactTimeForToday;
            mUseLowercaseForFirstWord = useLowercaseForFirstWord;
        }

        @Override
        @Nullable
        public String formatDate(@NonNull Calendar anchorCalendar, @Nullable Calendar calendar) {
            // A null date gives an empty string, never null.
            if (calendar == null) {
                return "";
            }

            //check if this is today
            if (DateNameFormattingUtils.areOfSameDate(anchorCalendar, calendar)) {
                if (mExactTimeForToday) {
                    return DateNameFormattingUtils.formatTimeUsingDeviceSettings(mContext, calendar.getTime());
                } else {
                    //return minutes ago
                    long minutesDifference = DateUtils.diffInUnit(calendar.getTimeInMillis(), anchorCalendar.getTimeInMillis(), DateUtils.TimeUnitCompat.MINUTES) + 1;
                    // Only 0 to 59 are shown as "minutes ago". Larger or negative values fall back
                    // to the clock time, so a date later than the anchor on the same day still
                    // gets a label.
                    if (minutesDifference >= 60 || minutesDifference < 0) {
                        return DateNameFormattingUtils.formatTimeUsingDeviceSettings(mContext, calendar.getTime());
                    }

                    // The cast cannot overflow here because the value is below 60. It picks the
                    // plural form and also fills the number into the text.
                    return mContext.getResources().getQuantityString(mUseLowercaseForFirstWord ? R.plurals.com_dormezo_lowercase_xd__minutes_ago : R.plurals.com_dormezo_xd__minutes_ago, (int) minutesDifference, minutesDifference);
                }
            }

            //check if this is yesterday
            Calendar yesterday = ((Calendar) anchorCalendar.clone());
            // Works on a clone so the caller's anchor is not changed. After the time reset, only
            // the date part matters.
            yesterday.add(Calendar.DATE, -1);
            DateNameFormattingUtils.resetTime(yesterday); //must reset time so no surprises are in secs and ms
            if (DateNameFormattingUtils.areOfSameDate(yesterday, calendar)) {
                return mContext.getString(mUseLowercaseForFirstWord ? R.string.com_dormezo_lowercase_yesterday : R.string.com_dormezo_yesterday);
            }

            //check if this is within the last 7 days. Days names are returned
            if (calendar.before(anchorCalendar)) {
                Calendar weekStart = ((Calendar) anchorCalendar.clone());
                // Example: anchor Wed 10th gives weekStart Thu 4th, so the 4th to the 8th get
                // weekday names. Today and yesterday were already handled above.
                weekStart.add(Calendar.DATE, -6); //6 days cuz today is also counted
                DateNameFormattingUtils.resetTime(weekStart); //must reset time so no surprises are in secs and ms
                // after() is strict, so the same-date check lets in a date exactly on the boundary
                // day.
                if (calendar.after(weekStart) || DateNameFormattingUtils.areOfSameDate(weekStart, calendar)) {
                    return calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
                }
            }

            //check if its same year - '09 Feb' style
            if (calendar.get(Calendar.YEAR) == anchorCalendar.get(Calendar.YEAR)) {
                //same year
                if (mSameYearFormatter == null) {
                    // The default locale is read once. A later locale change does not reach a
                    // cached formatter.
                    mSameYearFormatter = new SimpleDateFormat("dd MMM", Locale.getDefault());
                }

                return mSameYearFormatter.format(calendar.getTime());
            } else {
                //not same year
                if (mOtherYearFormatter == null) {
                    mOtherYearFormatter = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
                }

                return mOtherYearFormatter.format(calendar.getTime());
            }
        }
    }

    /**
     * Today, Yesterday, Day(last week), Months
     */
    public static class DateNameGenerator2 extends DateNameGenerator {
        private SimpleDateFormat mOtherYearFormatter;
        private SimpleDateFormat mSameYearFormatter;

        public DateNameGenerator2(@NonNull Context context) {
            super(context);
        }

        @Override
        @Nullable
        public String formatDate(@NonNull Calendar anchorCalendar, @Nullable Calendar calendar) {
            if (calendar == null) {
                return "";
            }

            //check if this is today
            if (DateNameFormattingUtils.areOfSameDate(anchorCalendar, calendar)) {
                return mContext.getString(R.string.com_dormezo_today);
            }

            //check if this is yesterday
            Calendar yesterday = ((Calendar) anchorCalendar.clone());
            yesterday.add(Calendar.DATE, -1);
            DateNameFormattingUtils.resetTime(yesterday); //must reset time so no surprises are in secs and ms
            if (DateNameFormattingUtils.areOfSameDate(yesterday, calendar)) {
                return mContext.getString(R.string.com_dormezo_yesterday);
            }

            //check if this is within the last 7 days. Days names are returned
            if (calendar.before(anchorCalendar)) {
                Calendar weekStart = ((Calendar) anchorCalendar.clone());
                weekStart.add(Calendar.DATE, -6); //6 days cuz today is also counted
                DateNameFormattingUtils.resetTime(weekStart); //must reset time so no surprises are in secs and ms
                if (calendar.after(weekStart) || DateNameFormattingUtils.areOfSameDate(weekStart, calendar)) {
                    return calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
                }
            }

            //check if its same year - '09 Feb' style
            if (calendar.get(Calendar.YEAR) == anchorCalendar.get(Calendar.YEAR)) {
                //same year
                if (mSameYearFormatter == null) {
                    mSameYearFormatter = new SimpleDateFormat("dd MMM", Locale.getDefault());
                }

                return mSameYearFormatter.format(calendar.getTime());
            } else {
                //not same year
                if (mOtherYearFormatter == null) {
                    mOtherYearFormatter = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
                }

                return mOtherYearFormatter.format(calendar.getTime());
            }
        }
    }

    /**
     * Name the date '9 Feb', If year is different then add 'yyyy'
     */
    @Nullable
    public String formatDate(long fMillis, long sMillis) {
        Calendar anchorCalendar = Calendar.getInstance();

        Calendar calendar = (Calendar) anchorCalendar.clone();
        anchorCalendar.setTimeInMillis(fMillis);
        calendar.setTimeInMillis(sMillis);

        return formatDate(anchorCalendar, calendar);
    }

    /**
     * Name the date '9 Feb', If year is different then add 'yyyy'
     */
    @Nullable
    public String formatDate(Date fromDate, Date dateToFormat) {
        // Only dateToFormat may be null; Calendar.setTime needs a non-null fromDate.
        if (dateToFormat == null) {
            return "";
        }

        Calendar anchorCalendar = Calendar.getInstance();

        Calendar calendar = (Calendar) anchorCalendar.clone();
        anchorCalendar.setTime(fromDate);
        calendar.setTime(dateToFormat);

        return formatDate(anchorCalendar, calendar);
    }

    /**
     * Name the date '9 Feb', If year is different then add 'yyyy'
     */
    @Nullable
    public String formatDate(long dateToFormat) {
        // The anchor is the current time.
        Calendar anchorCalendar = Calendar.getInstance();

        Calendar calendar = (Calendar) anchorCalendar.clone();
        calendar.setTimeInMillis(dateToFormat);

        return formatDate(anchorCalendar, calendar);
    }

    /**
     * Name the date '9 Feb', If year is different then add 'yyyy'
     */
    @Nullable
    public String formatDate(Date dateToFormat) {
        if (dateToFormat == null) {
            return "";
        }

        Calendar anchorCalendar = Calendar.getInstance();

        Calendar calendar = (Calendar) anchorCalendar.clone();
        calendar.setTime(dateToFormat);

        return formatDate(anchorCalendar, calendar);
    }

    /**
     * Format the given calendars.
     *
     * @param anchorCalendar the calendar which represents <i>now</i>.
     * @param calendar       the calendar that needed to be formatted by the rules in the implementation class
     */
    @Nullable
    public abstract String formatDate(@NonNull Calendar anchorCalendar, @Nullable Calendar calendar);
}
