package com.dormezo.syncmecore.utils

import java.util.concurrent.TimeUnit

object TimeUtils {

    enum class Unit(private val timeUnit: TimeUnit) {
        MILLISECONDS(TimeUnit.MILLISECONDS),
        SECONDS(TimeUnit.SECONDS),
        MINUTES(TimeUnit.MINUTES),
        HOURS(TimeUnit.HOURS),
        DAYS(TimeUnit.DAYS);

        /** [value] in this unit expressed in [target] (truncated). */
        fun convertTo(value: Long, target: Unit): Long = target.timeUnit.convert(value, timeUnit)
    }

    /** Time from [fromMillis] to [toMillis] in [unit]; negative when [toMillis] is earlier. */
    @JvmStatic
    fun elapsed(fromMillis: Long, toMillis: Long, unit: Unit): Long =
        Unit.MILLISECONDS.convertTo(toMillis - fromMillis, unit)
}
