package com.dormezo.syncmeapp.metrics;

import app.report.CrashReporter;

/**
 * Milestones of sync and call screens, written to the crash reporter's log so a later report
 * shows what ran before it. Details (such as phone numbers) stay out of the report.
 */
public final class SyncMetrics {
    private SyncMetrics() {
    }

    public enum SyncMetricsEvent {
        STARTED_BACKGROUND_SYNC,
        STARTED_MANUAL_SYNC,
        FINISHED_BACKGROUND_SYNC,
        SHOWING_MISSED_CALL_ACTIVITY
    }

    public static void track(SyncMetricsEvent event) {
        CrashReporter.INSTANCE.log("SyncMetrics " + event.name(), null);
    }

    /** The detail only says whether one was given. */
    public static void log(SyncMetricsEvent event, String detail) {
        CrashReporter.INSTANCE.log("SyncMetrics " + event.name() + (detail == null ? "" : " (with detail)"), null);
    }
}
