package time

import android.content.Context
import androidx.annotation.WorkerThread
import app.prefs.AppPreferences

/**
 * Device time corrected by the stored gap (AppPreferences.networkTimeGap, in seconds; 0 unless
 * set). Times in seconds unless the name says millis.
 */
object ClockProvider {

    val instance: ClockProvider
        get() = this

    /** Corrected time in seconds for a device time in millis. */
    fun getTimestamp(deviceTimeMillis: Long): Long = deviceTimeMillis / 1000L + AppPreferences.networkTimeGap

    @JvmStatic
    fun currentTimeSeconds(context: Context): Long = getTimestamp(System.currentTimeMillis())

    @JvmStatic
    fun getTime(context: Context): Long = currentTimeSeconds(context)

    @JvmStatic
    fun getCurrentTime(context: Context): Long = currentTimeSeconds(context)

    @JvmStatic
    fun currentTimeMillis(): Long = System.currentTimeMillis() + AppPreferences.networkTimeGap * 1000L

    /** The app names no time server, so no request is made: the stored gap stays as it is. */
    @JvmStatic
    @WorkerThread
    fun update() {
    }
}
