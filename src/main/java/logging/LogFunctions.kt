/*
 * Logs to logcat under the tag App: messages at info level, throwables at error level.
 */
package logging

import android.util.Log

private const val TAG = "App"

fun log(message: String) {
    Log.i(TAG, message)
}

fun logThrowable(throwable: Throwable?) {
    Log.e(TAG, "", throwable)
}

fun logError(throwable: Throwable?) {
    Log.e(TAG, "", throwable)
}
