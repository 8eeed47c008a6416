package com.dormezo.utils.DateGenerator;

import android.content.Context;
import com.dormezo.utils.date_generator.DateNameFormattingUtils;
import android.text.format.DateFormat;

import androidx.annotation.NonNull;

import org.jetbrains.annotations.NotNull;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import me.sync.callerid.R;

/**
 * Base for labelling a from/to span relative to today. Overloads without a today argument use the
 * current time.
 */
public abstract class DateRangeNameGenerator
{
    protected final Context mContext;

    /**
     * Ctor
     *
     * @param context used to resolve 'Today', 'Yesterday', 'Sunday', etc, the context needs to be from the calling class or application context (don't pass activity context!)
     */
    public DateRangeNameGenerator(Context context)
    {
        // The context is kept as passed, not converted to the application context, so whatever
        // context is passed lives as long as the generator.
        mContext = context;
    }

    public String formatDateRange(long today, long fromDate, long toDate)
    {
        Calendar todaysCal = Calendar.getInstance();
        Calendar fromDateCal = (Calendar) todaysCal.clone();
        Calendar toDateCal = (Calendar) todaysCal.clone();

        todaysCal.setTimeInMillis(today);
        fromDateCal.setTimeInMillis(fromDate);
        toDateCal.setTimeInMillis(toDate);

        return formatDateRange(todaysCal, fromDateCal, toDateCal);
    }

    public String formatDateRange(Date today, Date fromDate, Date toDate)
    {
        Calendar todaysCal = Calendar.getInstance();
        Calendar fromDateCal = (Calendar) todaysCal.clone();
        Calendar toDateCal = (Calendar) todaysCal.clone();

        todaysCal.setTime(today);
        fromDateCal.setTime(fromDate);
        toDateCal.setTime(toDate);

        return formatDateRange(todaysCal, fromDateCal, toDateCal);
    }

    public String formatDateRange(long fromDate, long toDate)
    {
        // Today is the current instant here, since only the two ends are supplied.
        Calendar todaysCal = Calendar.getInstance();
        Calendar fromDateCal = (Calendar) todaysCal.clone();
        Calendar toDateCal = (Calendar) todaysCal.clone();

        fromDateCal.setTimeInMillis(fromDate);
        toDateCal.setTimeInMillis(toDate);

        return formatDateRange(todaysCal, fromDateCal, toDateCal);
    }

    public String formatDateRange(Date fromDate, Date toDate)
    {
        Calendar todaysCal = Calendar.getInstance();
        Calendar fromDateCal = (Calendar) todaysCal.clone();
        Calendar toDateCal = (Calendar) todaysCal.clone();

        fromDateCal.setTime(fromDate);
        toDateCal.setTime(toDate);

        return formatDateRange(todaysCal, fromDateCal, toDateCal);
    }

    @NonNull
    public abstract String formatDateRange(@NotNull Calendar today, @NotNull Calendar fromDate, @NotNull Calendar toDate);

    /**
     * Formats a date range using 'Today', 'Yesterday', weekday names within the past week,
     * or dates otherwise
     */
    public static class DateRangeNameGenerator1 extends DateRangeNameGenerator
    {
        public DateRangeNameGenerator1(Context context)
        {
            super(context);
        }

        /**
         * @param today    - the today date
         * @param fromDate - from date
         * @param toDate   - to date
         * @return display name of date range
         */
        @NonNull
        @Override
        public String formatDateRange(@NotNull Calendar today, @NotNull Calendar fromDate, @NotNull Calendar toDate)
        {
            // Each end gets at most one of today, yesterday or weekday. These flags choose the
            // label for each end.
            boolean containTodayFromDate = false, containTodayToDate = false;
            boolean containYesterdayFromDate = false, containYesterdayToDate = false;
            boolean containWeekdayNameFromDate = false, containWeekdayNameToDate = false;

            String todayString = null, yesterdayString = null;

            //is from or to date today?
            if (DateNameFormattingUtils.areOfSameDate(today, fromDate))
            {
                containTodayFromDate = true;
            }

            if (DateNameFormattingUtils.areOfSameDate(today, toDate))
            {
                containTodayToDate = true;
            }

            if (containTodayFromDate || containTodayToDate)
            {
                todayString = mContext.getString(R.string.com_dormezo_today);
            }

            //is range contains today only?
            if (containTodayFromDate && containTodayToDate)
            {
                // A range lying wholly on today's date becomes the single word.
                return todayString;
            }

            //is from or to date yesterday?
            Calendar yesterday = (Calendar) today.clone();
            yesterday.add(Calendar.DATE, -1);

            // The today guard keeps the today and yesterday flags exclusive for each end.
            if (!containTodayFromDate && DateNameFormattingUtils.areOfSameDate(yesterday, fromDate))
            {
                containYesterdayFromDate = true;
            }

            if (!containTodayToDate && DateNameFormattingUtils.areOfSameDate(yesterday, toDate))
            {
                containYesterdayToDate = true;
            }

            if (containYesterdayFromDate || containYesterdayToDate)
            {
                yesterdayString = mContext.getString(R.string.com_dormezo_yesterday);
            }

            //is from date yesterday?
            if (containYesterdayFromDate)
            {
                //is from is yesterday and to is today?
                if (containTodayToDate)
                {
                    // Gives "Yesterday - Today".
                    return yesterdayString + " - " + todayString;
                }

                //is to also yesterday?
                if (containYesterdayToDate)
                {
                    return yesterdayString;
                }
            }

            //is from or to date in the past week (~6 days from today)?
            Calendar dateWeekBeforeToday = (Calendar) today.clone();
            dateWeekBeforeToday.add(Calendar.DATE, -6); //a week is including today, so we go six days back...
            DateNameFormattingUtils.resetTime(dateWeekBeforeToday);

            // fromDate must be earlier than the current instant and no earlier than the window's
            // first day. A from date of yesterday also passes, so it gets its weekday name when
            // toDate is neither today nor yesterday.
            if ((fromDate.after(dateWeekBeforeToday) || DateNameFormattingUtils.areOfSameDate(dateWeekBeforeToday, fromDate))
                    && fromDate.before(today))
            {
                containWeekdayNameFromDate = true;
            }

            String nameOfMinDate = null;
            if (containWeekdayNameFromDate)
            {
                nameOfMinDate = fromDate.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
            }

            if (!containTodayToDate && !containYesterdayToDate //today and yesterday already have their own names
                    && (toDate.after(dateWeekBeforeToday) || DateNameFormattingUtils.areOfSameDate(dateWeekBeforeToday, toDate))
                    && toDate.before(today))
            {
                containWeekdayNameToDate = true;
            }

            String nameOfMaxDate = null;
            if (containWeekdayNameToDate)
            {
                nameOfMaxDate = toDate.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
            }

            //if from date is weekday name
            if (containWeekdayNameFromDate)
            {
                if (containTodayToDate)
                {
                    return nameOfMinDate + " - " + todayString;
                }

                if (containYesterdayToDate)
                {
                    return nameOfMinDate + " - " + yesterdayString;
                }

                if (containWeekdayNameToDate) //last option
                {
                    //check if same day
                    if (fromDate.get(Calendar.DATE) == toDate.get(Calendar.DATE))
                    {
                        return nameOfMinDate;
                    }

                    return nameOfMinDate + " - " + nameOfMaxDate;
                }
            }

            //is from date in this year?
            boolean isMinDateInThisYear = false;
            if (fromDate.get(Calendar.YEAR) == today.get(Calendar.YEAR))
            {
                isMinDateInThisYear = true;
            }

            //is max in this year?
            boolean isMaxDateInThisYear = false;
            if (toDate.get(Calendar.YEAR) == today.get(Calendar.YEAR))
            {
                isMaxDateInThisYear = true;
            }

            // If toDate falls in another year, this block returns nothing and the year formats
            // below are used.
            if (isMinDateInThisYear)
            {
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM", Locale.getDefault());

                //format dates, from date is in this year and 'to date' is today / yesterday / week day name?
                if (containTodayToDate)
                {
                    return dateFormat.format(fromDate.getTime()) + " - " + todayString;
                }

                if (containYesterdayToDate)
                {
                    return dateFormat.format(fromDate.getTime()) + " - " + yesterdayString;
                }

                if (containWeekdayNameToDate)
                {
                    return dateFormat.format(fromDate.getTime()) + " - " + nameOfMaxDate;
                }

                //is min and max is in the same year?
                if (isMaxDateInThisYear)
                {
                    // Both ends are in today's year, so comparing months is enough. The same day
                    // gives "05 Mar", the same month gives "03-05 Mar", and otherwise "28 Feb - 05
                    // Mar".
                    return String.valueOf(fromDate.get(Calendar.MONTH) == toDate.get(Calendar.MONTH) ?
                            (fromDate.get(Calendar.DATE) == toDate.get(Calendar.DATE) ? DateFormat.format("dd MMM", toDate) : DateFormat.format("dd", fromDate) + "-" + DateFormat.format("dd MMM", toDate)) :
                            dateFormat.format(fromDate.getTime()) + " - " + dateFormat.format(toDate.getTime()));
                }
            }

            //else - format using calendar year and month
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());

            // Reached when fromDate is in another year, or toDate is. fromDate then always shows
            // its year, e.g. "28 Dec" plus year, then " - Today".
            if (containTodayToDate)
            {
                return dateFormat.format(fromDate.getTime()) + " - " + todayString;
            }

            if (containYesterdayToDate)
            {
                return dateFormat.format(fromDate.getTime()) + " - " + yesterdayString;
            }

            if (containWeekdayNameToDate)
            {
                return dateFormat.format(fromDate.getTime()) + " - " + nameOfMaxDate;
            }

            //in same year and month?
            if (fromDate.get(Calendar.YEAR) == toDate.get(Calendar.YEAR) && fromDate.get(Calendar.MONTH) == toDate.get(Calendar.MONTH))
            {
                if (fromDate.get(Calendar.DATE) != toDate.get(Calendar.DATE))
                {
                    // Different days in one month share the trailing month and year, e.g. "03-05
                    // Mar" followed by the year.
                    return String.valueOf(DateFormat.format("dd", fromDate) + "-" + dateFormat.format(toDate.getTime()));
                }
                else
                {
                    dateFormat.format(fromDate.getTime());
                }
            }

            //same date?
            if (DateNameFormattingUtils.areOfSameDate(toDate, fromDate))
            {
                // A one-day range shows a single full date.
                return dateFormat.format(fromDate.getTime());
            }

            //finally - just format the dates and return both formatted with 'to'
            return dateFormat.format(fromDate.getTime()) + " - " + dateFormat.format(toDate.getTime());
        }
    }
}
