package com.dormezo.job_task

import android.content.Context
import androidx.annotation.WorkerThread
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.prefs.AppPreferences
import app.report.CrashReporter

/**
 * Base of the app's workers. Runs [execute] only for a registered user unless
 * [isRegistrationRequired] says otherwise; registration reschedules the workers.
 */
abstract class BaseWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    open fun isRegistrationRequired(): Boolean = true

    @WorkerThread
    abstract fun execute(): Result

    @WorkerThread
    final override fun doWork(): Result {
        if (isRegistrationRequired() && !AppPreferences.isRegistered) return Result.success()
        return try {
            execute()
        } catch (e: Exception) {
            CrashReporter.recordException(e)
            Result.failure()
        }
    }
}
