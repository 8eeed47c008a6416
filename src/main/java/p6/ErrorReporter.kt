package p6

import logging.Logger

/** Error reporter: sends a caught throwable to the app's error log. */
object ErrorReporter {
    @JvmStatic
    fun report(throwable: Throwable) {
        Logger.logThrowable(throwable)
    }
}
