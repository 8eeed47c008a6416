package com.dormezo.utils.DateGenerator;

import android.content.Context;
import com.dormezo.utils.date_generator.DateNameFormattingUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import me.sync.callerid.R;

/**
 * Base for turning an instant into a short label relative to a reference "today". The convenience
 * overloads build two Calendars and delegate to the abstract Calendar overload.
 */
public abstract class DateNameGenerator
{
    protected final Context mContext;

    /**
     * Ctor
     *
     * @param context used to resolve 'Today', 'Yesterday', 'Sunday', etc, the context needs to be from the calling class or application context (don't pass activity context!)
     */
    public DateNameGenerator(Context context)
    {
        // Only the application context is kept, so a generator held for a long time does not
        // retain an activity.
        mContext = context.getApplicationContext();
    }

    /**
     * Compares against the current time.
     */
    public String formatDate(long ts)
    {
        Calendar today = Calendar.getInstance();
        // Cloning "now" gives compareDate the same time zone and locale as today, so the same-date
        // and year checks compare like with like.
        Calendar compareDate = (Calendar) today.clone();
        compareDate.setTimeInMillis(ts);
        return formatDate(today, compareDate);
    }

    /**
     * @param date - date to reformat to ppl-friendly date name
     * @return the ppl-friendly date
     */
    @Nullable
    public String formatDate(@Nullable Date date)
    {
        // A null date yields an empty string rather than an exception.
        if (date == null) return "";

        Calendar today = Calendar.getInstance();
        Calendar compareDate = (Calendar) today.clone();
        compareDate.setTime(date);
        return formatDate(today, compareDate);
    }

    @NonNull
    public String formatDate(Date today, @Nullable Date compareDate)
    {
        if (compareDate == null) return "";

        Calendar todaysCal = Calendar.getInstance();
        // The clone is taken before either setTime call, so both calendars share the default zone;
        // each is then overwritten with its own instant.
        Calendar compareCal = (Calendar) todaysCal.clone();

        todaysCal.setTime(today);
        compareCal.setTime(compareDate);

        return formatDate(todaysCal, compareCal);
    }

    public String formatDate(long todayMs, long compareDateMs)
    {
        Calendar today = Calendar.getInstance();
        Calendar compareDate = (Calendar) today.clone();

        // Unlike the single-argument overloads, the reference day here is the caller's, so labels
        // can be computed against a fixed instant.
        today.setTimeInMillis(todayMs);
        compareDate.setTimeInMillis(compareDateMs);

        return formatDate(today, compareDate);
    }

    /**
     * Both subclasses here return an empty string for a null compareDate and never null.
     */
    @Nullable
    public abstract String formatDate(Calendar today, Calendar compareDate);

    /**
     * Formats a date as minutes ago or time for today, 'Yesterday', a weekday name
     * within the past week, or a date otherwise
     */
    public static class DateNameGenerator1 extends DateNameGenerator
    {
        private final boolean mExactTimeForToday;
        private final boolean mUseLowercaseForFirstWord;
        private SimpleDateFormat mSameYearFormatter;
        private SimpleDateFormat mOtherYearFormatter;

        public DateNameGenerator1(Context context, boolean exactTimeForToday)
        {
            this(context, exactTimeForToday, false);
        }

        public DateNameGenerator1(Context context, boolean exactTimeForToday, boolean useLowercaseForFirstWord)
        {
            super(context);

            mExactTimeForToday = exactTimeForToday;
            mUseLowercaseForFirstWord = useLowercaseForFirstWord;
        }

        /**
         * @param today       - the today date
         * @param compareDate - date to reformat to ppl-friendly date name
         * @return the ppl-friendly date, empty if compareDate is null
         */
        @NonNull
        @Override
        public String formatDate(Calendar today, @Nullable Calendar compareDate)
        {
            if (compareDate == null) return "";

            // Any time on the same calendar date counts as today, even one later than today's
            // time.
            if (DateNameFormattingUtils.areOfSameDate(today, compareDate))
            {
                if (mExactTimeForToday)
                {
                    return DateNameFormattingUtils.formatTimeUsingDeviceSettings(mContext, compareDate.getTime());
                }
                else
                {
                    long difMinutes = DateUtils.TimeUnitCompat.MILLISECONDS.convertTo(today.getTimeInMillis() - compareDate.getTimeInMillis(), DateUtils.TimeUnitCompat.MINUTES);
                    difMinutes++; //compensating the problem that, for example, if there's a difference of 35 seconds, we'd want to show that it was 1 minute ago, right?

                    // After the +1, only 0 to 59 gives "N minutes ago", so a 35-second gap shows
                    // 1. A negative count or one of 60 or more shows the clock time. The int cast
                    // selects the plural form, and the long fills the placeholder.
                    return (difMinutes < 60 && difMinutes >= 0) ?
                            mContext.getResources().getQuantityString(mUseLowercaseForFirstWord ? R.plurals.com_dormezo_lowercase_xd__minutes_ago : R.plurals.com_dormezo_xd__minutes_ago, (int) difMinutes, difMinutes) :
                            DateNameFormattingUtils.formatTimeUsingDeviceSettings(mContext, compareDate.getTime()); //'hour ago' moves into 'time'
                }
            }

            //not today, will show either 'Yesterday', day name or date of this year or date with year.
            Calendar yesterday = (Calendar) today.clone();
            yesterday.add(Calendar.DATE, -1);
            DateNameFormattingUtils.resetTime(yesterday);

            if (DateNameFormattingUtils.areOfSameDate(yesterday, compareDate))
            {
                return mContext.getString(mUseLowercaseForFirstWord ? R.string.com_dormezo_lowercase_yesterday : R.string.com_dormezo_yesterday);
            }

            // Only past dates can get a weekday name. A later date, such as tomorrow, goes
            // straight to the date formats.
            if (compareDate.before(today))
            {
                Calendar dateOneWeekBefore = (Calendar) today.clone();
                // If today is Wednesday, the window starts on the previous Thursday. With today
                // that makes seven distinct days, so a weekday name never points to two days.
                dateOneWeekBefore.add(Calendar.DATE, -6); //a week is including today, so we go six days back...
                DateNameFormattingUtils.resetTime(dateOneWeekBefore);

                // The same-date test keeps the window's first day, which the strict after() misses
                // at its exact start.
                if (compareDate.after(dateOneWeekBefore) || DateNameFormattingUtils.areOfSameDate(dateOneWeekBefore, compareDate))
                {
                    return compareDate.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
                }
            }

            // A date in today's year gets day and short month. Other years also get the year.
            if (compareDate.get(Calendar.YEAR) == today.get(Calendar.YEAR))
            {
                // Formatters are created on first use and reused, and they keep the default locale
                // from that moment. SimpleDateFormat holds mutable state, so one generator must
                // not format on several threads at once.
                if (mSameYearFormatter == null)
                {
                    mSameYearFormatter = new SimpleDateFormat("dd MMM", Locale.getDefault());
                }

                return mSameYearFormatter.format(compareDate.getTime());
            }

            if (mOtherYearFormatter == null)
            {
                mOtherYearFormatter = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
            }

            return mOtherYearFormatter.format(compareDate.getTime());
        }

    }

    /**
     * Formats a date as 'Today', 'Yesterday', a weekday name within the past week,
     * or a date otherwise
     */
    public static class DateNameGenerator2 extends DateNameGenerator
    {
        private SimpleDateFormat mSameYearFormatter;
        private SimpleDateFormat mOtherYearFormatter;

        public DateNameGenerator2(Context context)
        {
            super(context);
        }

        /**
         * @param today       - the today date
         * @param compareDate - date to reformat to ppl-friendly date name
         * @return the ppl-friendly date, empty if compareDate is null
         */
        @NonNull
        @Override
        public String formatDate(Calendar today, @Nullable Calendar compareDate)
        {
            if (compareDate == null) return "";

            if (DateNameFormattingUtils.areOfSameDate(today, compareDate))
            {
                // Any time on today's date, including later today, is labelled Today. This
                // generator has no minutes-ago form.
                return mContext.getString(R.string.com_dormezo_today);
            }

            //not today, will show either 'Yesterday', day name or date of this year or date with year.
            Calendar yesterday = (Calendar) today.clone();
            yesterday.add(Calendar.DATE, -1);
            DateNameFormattingUtils.resetTime(yesterday);

            if (DateNameFormattingUtils.areOfSameDate(yesterday, compareDate))
            {
                return mContext.getString(R.string.com_dormezo_yesterday);
            }

            // As above, only past dates within the seven-day window get a weekday name.
            if (compareDate.before(today))
            {
                Calendar dateOneWeekBefore = (Calendar) today.clone();
                dateOneWeekBefore.add(Calendar.DATE, -6); //a week is including today, so we go six days back...
                DateNameFormattingUtils.resetTime(dateOneWeekBefore);

                if (compareDate.after(dateOneWeekBefore) || DateNameFormattingUtils.areOfSameDate(dateOneWeekBefore, compareDate))
                {
                    return compareDate.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
                }
            }

            if (compareDate.get(Calendar.YEAR) == today.get(Calendar.YEAR))
            {
                if (mSameYearFormatter == null)
                {
                    mSameYearFormatter = new SimpleDateFormat("dd MMM", Locale.getDefault());
                }

                return mSameYearFormatter.format(compareDate.getTime());
            }

            if (mOtherYearFormatter == null)
            {
                mOtherYearFormatter = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
            }

            return mOtherYearFormatter.format(compareDate.getTime());
        }

    }
}
