package report

import app.report.CrashReporter

/**
 * Reports failures that must not stop the app.
 */
object AnalyticsAsserter {

    /** Records the failure with the crash reporter, without asserting. */
    @JvmStatic
    fun logAndTrackWithoutAssert(message: String, e: Throwable?) {
        CrashReporter.recordError(message, e)
    }
}
