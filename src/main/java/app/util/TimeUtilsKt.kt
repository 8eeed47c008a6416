/*
 * Reads the current epoch milliseconds and compares an instant's local date in a given zone.
 */
package app.util

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

val Any.nowMillis: Long
    get() = Instant.now().toEpochMilli()

fun Instant.isSameLocalDate(localDate: LocalDate, zoneId: ZoneId?): Boolean {
    return LocalDate.ofInstant(this, zoneId) == localDate
}
