package app.util

import android.content.Context
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.abs

object DateUtils {

    /**
     * Compares only the date parts of the given dates, ignoring the time of day.
     *
     * @param date1 date to compare.
     * @param date2 target date.
     * @return 1 if after, 0 if equal, -1 if before.
     */
    @JvmStatic
    fun compareDatePart(date1: Date, date2: Date): Int {
        // the date part is set according to the device timezone
        val d = Date(date1.time)
        // d keeps date1's time of day and takes date2's day, month and year fields, in the device
        // timezone. Comparing date1 with d then reflects only the day.
        d.date = date2.date
        d.month = date2.month
        d.year = date2.year
        return date1.compareTo(d)
    }

    @JvmStatic
    fun diffInUnit(time1InMs: Long, time2InMs: Long, timeUnit: TimeUnitCompat): Long {
        // Absolute difference, so argument order does not matter. Partial units are truncated, for
        // example 90,000 ms in MINUTES gives 1.
        val diffInMS = abs(time2InMs - time1InMs)
        return when(timeUnit) {
            TimeUnitCompat.MILLISECONDS,
                TimeUnitCompat.SECONDS,
                TimeUnitCompat.MINUTES,
                TimeUnitCompat.HOURS,
                TimeUnitCompat.DAYS ->
                TimeUnitCompat.MILLISECONDS.convertTo(diffInMS, timeUnit)

            TimeUnitCompat.NANOSECONDS,
                TimeUnitCompat.MICROSECONDS -> throw UnsupportedOperationException("only time units equal or larger than ms are supported")
        }
    }

    /**
     * Format the date in a tight format conforming to the device's current language.
     */
    fun formatDate(context: Context, date: Date): String {
        return formatDateLocalized(context, Locale.getDefault(), date, true)
    }

    /**
     * Format the date in a tight format conforming to the device's current language.
     */
    fun formatDateWithYear(context: Context, date: Date, alsoShowYearIfPossible: Boolean): String {
        return formatDateLocalized(context, Locale.getDefault(), date, alsoShowYearIfPossible)
    }

    /**
     * Format the date in a tight format conforming to the given locale, or the device's current locale if none is given.
     */
    fun formatDateLocalized(context: Context, locale: Locale?, date: Date?, alsoShowYearIfPossible: Boolean): String {
        if (date == null) {
            return ""
        }

        val currentLocale = locale ?: Locale.getDefault() ?: return ""

        val df = DateFormat.getDateInstance(DateFormat.MEDIUM, currentLocale) as SimpleDateFormat
        var dateStr = df.toLocalizedPattern()
        var tightPattern: String

        // remove year if needed
        val cal = Calendar.getInstance()
        cal.time = date
        val year = cal[Calendar.YEAR]
        // Years up to 1904, and 1970, are always shown without the year.
        if (alsoShowYearIfPossible && year > 1904 && year != 1970) {
            tightPattern = dateStr
        } else {
            tightPattern = when (currentLocale.language) {
                "kea" -> "d MMM"
                "seh", "pt" -> "d 'de' MMM"
                "lv" -> "d. MMM"
                else -> dateStr.replace("[^{mdMD}]*y+[^{mdMD}]*".toRegex(), "") // remove the year and its surrounding separators
            }
        }
        dateStr = SimpleDateFormat(tightPattern, currentLocale).format(date)
        return dateStr
    }

    /**
     * For example, value 0 with HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND sets the time to
     * midnight.
     */
    fun setCalendarFields(cal: Calendar, value: Int, vararg fields: Int) {
        for (field in fields) {
            cal[field] = value
        }
    }

    /** Whole units between two times in milliseconds, in either order. */
    @JvmStatic
    fun getTimeDifferenceInUnits(time1: Long, time2: Long, timeUnit: TimeUnitCompat): Long =
        TimeUnitCompat.MILLISECONDS.convertTo(abs(time2 - time1), timeUnit)

    @Deprecated("use {@link java.util.concurrent.TimeUnit} instead")
    enum class TimeUnitCompat(private val mComparisonUnit: Long) {
        /**
         * Each value is the number of nanoseconds in one unit, so DAYS is 86,400,000,000,000.
         */
        DAYS(1000L * 1000L * 1000L * 60L * 60L * 24L),
        HOURS(1000L * 1000L * 1000L * 60L * 60L),
        MINUTES(1000L * 1000L * 1000L * 60L),
        SECONDS(1000L * 1000L * 1000L),
        MILLISECONDS(1000L * 1000L),
        MICROSECONDS(1000L),
        NANOSECONDS(1L);

        fun convertTo(value: Long, timeUnit: TimeUnitCompat): Long {
            if (this == timeUnit) {
                return value
            }

            val comparisonUnit = this.mComparisonUnit
            val resultComparisonUnit = timeUnit.mComparisonUnit
            // r is 0 when converting to a larger unit. For ms to minutes: 90,000 * 1,000,000 /
            // 60,000,000,000 = 1. The value times comparisonUnit must fit in a Long; from
            // MILLISECONDS that caps it at about 9.2e12.
            val r = comparisonUnit / resultComparisonUnit
            return if (r != 0L) value * r else value * comparisonUnit / resultComparisonUnit
        }
    }
}
