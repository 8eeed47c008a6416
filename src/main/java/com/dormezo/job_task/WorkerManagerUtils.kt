package com.dormezo.job_task

import android.content.Context
import androidx.annotation.WorkerThread
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import collections.collectionSize
import app.report.CrashReporter
import com.dormezo.general.enums.WorkerType
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic

object WorkerManagerUtils {

    @JvmStatic
    @WorkerThread
    fun hasPendingWork(context: Context, workTag: String): Boolean {
        // A null from getWorkerStatuses, after a timeout or an error, is treated as no pending
        // work.
        val statuses = getWorkerStatuses(context, workTag) ?: return false

        // ENQUEUED, RUNNING and BLOCKED count as pending. SUCCEEDED, FAILED and CANCELLED do not.
        val hasPendingWork = statuses.any { it.state == WorkInfo.State.ENQUEUED || it.state == WorkInfo.State.RUNNING || it.state == WorkInfo.State.BLOCKED }

        return hasPendingWork
    }

    /**
     * Get the instance of [WorkManager].
     *
     * Also schedules a [DummyWorker] when none is enqueued or running.
     */
    @WorkerThread
    fun getWorkManager(context: Context): WorkManager {
        // Prefers the application context so no shorter-lived context is held, and falls back when
        // it is null.
        val properContext = context.applicationContext ?: context

        val workManager = WorkManager.getInstance(properContext)

        val workTag = WorkerType.DummyWorker.getTag()
        // get() blocks until WorkManager answers, hence @WorkerThread.
        val dummyWorkInfos = workManager.getWorkInfosByTag(workTag).get() ?: listOf()

        // Stays -1 unless some dummy work is ENQUEUED or RUNNING. Only its sign is used after the
        // loop.
        var requiredEnqueuingsUntilWorksFine = -1
        run {
            dummyWorkInfos.forEachIndexed { index, info ->
                if (info.state == WorkInfo.State.ENQUEUED || info.state == WorkInfo.State.RUNNING) {
                    requiredEnqueuingsUntilWorksFine = index
                    return@run
                }
            }
        }

        if (requiredEnqueuingsUntilWorksFine < 0) {
            // DummyWorker.schedule calls WorkManager.getInstance directly, not getWorkManager, so
            // scheduling here does not recurse.
            DummyWorker.schedule(properContext)
        }

        return workManager
    }

    /**
     * Worker that, when it runs, enqueues itself again with a very long initial delay.
     */
    class DummyWorker(context: Context, workerParams: WorkerParameters): androidx.work.Worker(context, workerParams) {
        companion object {
            private val TAG = WorkerType.DummyWorker.getTag()

            @WorkerThread
            fun schedule(context: Context) {
                val workManager = WorkManager.getInstance(context)
                workManager.enqueue(
                    OneTimeWorkRequest.Builder(DummyWorker::class.java)
                        .addTag(TAG)
                        .setInitialDelay(3650, TimeUnit.DAYS)
                        .build()
                )

                // Counts every work with this tag in any state WorkManager still keeps, not only
                // live ones.
                val enqueuedScheduledDummyWorksCount = workManager.getWorkInfosByTag(TAG).get().collectionSize()
                CrashReporter.logEvent("scheduled DummyWorker. Current count of scheduling of it:" + enqueuedScheduledDummyWorksCount)
            }
        }

        @WorkerThread
        override fun doWork(): Result {
            schedule(applicationContext)
            return Result.success()
        }
    }

    @WorkerThread
    fun getWorkerStatuses(context: Context, workTag: String): List<WorkInfo>? {
        // Waits at most 2 seconds. A timeout or any other failure returns null.
        return try {
            WorkManager.getInstance(context).getWorkInfosByTag(workTag)
            .get(2, TimeUnit.SECONDS)
        } catch (e: Exception) {
            null
        }

    }
}
