package p6

import logging.Logger

/** Error reporter: sends a caught throwable to the app's error log. */
object f_2 {
    @JvmStatic
    fun a(throwable: Throwable) {
        Logger.logThrowable(throwable)
    }
}
