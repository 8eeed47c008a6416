package logging

import android.util.Log

/** Writes this throwable with its stack trace to logcat. */
fun Throwable.logThrowable() {
    Log.e("App", "", this)
}
