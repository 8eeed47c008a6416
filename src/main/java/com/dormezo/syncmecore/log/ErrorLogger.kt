/*
 * Sends messages and throwables to logcat under one tag. The message methods turn a null message
 * into an empty string. The throwable methods log at error level with an empty message and the
 * throwable attached. The formatted methods call String.format only when arguments are given.
 */
package com.dormezo.syncmecore.log

import android.util.Log
import java.util.Locale

/**
 * Writes messages and caught exceptions to logcat.
 */
object ErrorLogger {

    private const val TAG = "ErrorLogger"

    @JvmStatic
    fun log(message: String?) {
        Log.i(TAG, message ?: "")
    }

    @JvmStatic
    fun log(throwable: Throwable?) {
        Log.e(TAG, "", throwable)
    }

    @JvmStatic
    fun logException(throwable: Throwable?) {
        Log.e(TAG, "", throwable)
    }

    @JvmStatic
    fun logThrowable(throwable: Throwable?) {
        Log.e(TAG, "", throwable)
    }

    @JvmStatic
    fun logError(throwable: Throwable?) {
        Log.e(TAG, "", throwable)
    }

    @JvmStatic
    fun logMessage(message: String?) {
        Log.i(TAG, message ?: "")
    }

    @JvmStatic
    fun error(message: String?) {
        Log.e(TAG, message ?: "")
    }

    /** Formats only when arguments are given, so a bare '%' is kept as is. */
    @JvmStatic
    fun logFormatted(format: String, vararg args: Any?) {
        // Locale.US makes numbers format the same on any device, e.g. "%.1f" with 1.5 gives "1.5"
        // rather than "1,5".
        Log.e(TAG, if (args.isEmpty()) format else String.format(Locale.US, format, *args))
    }

    @JvmStatic
    fun debug(format: String, vararg args: Any?) {
        Log.d(TAG, if (args.isEmpty()) format else String.format(Locale.US, format, *args))
    }
}
