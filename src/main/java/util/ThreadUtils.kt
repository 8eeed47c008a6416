package util

object ThreadUtils {
    /** Runs at once on the main thread, else posts to it. */
    @JvmStatic
    fun runOnMainThread(runnable: Runnable) = app.util.runOnMainThread(runnable)
}
