/*
 * Helpers around WorkManager: reading work status by tag, a getter that keeps a long-delayed
 * DummyWorker enqueued, and extensions that list, check and prune pending work by tag. Most of
 * them block on WorkManager's futures with get(), so they belong off the main thread. Other
 * workers' schedule methods go through getWorkManager. Each call to it looks for a dummy work that
 * is enqueued or running and schedules a new one when there is none.
 */
package com.dormezo.job_task

import android.content.Context
import androidx.annotation.WorkerThread
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.collections.collectionSize
import app.report.CrashReporter
import com.dormezo.general.enums.WorkerType
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic
import java.util.UUID
import java.util.concurrent.ExecutionException

object WorkerManagerUtils {

    @JvmStatic
    @WorkerThread
    fun hasPendingWork(context: Context, workTag: String): Boolean {
        // A null status list, from a timeout or error, is treated as no pending work.
        val statuses = getWorkerStatuses(context, workTag) ?: return false

        // Here BLOCKED also counts as pending, while the extensions below count only ENQUEUED and
        // RUNNING.
        return statuses.any { it.state == WorkInfo.State.ENQUEUED || it.state == WorkInfo.State.RUNNING || it.state == WorkInfo.State.BLOCKED }
    }

    /**
     * Get the instance of [WorkManager].
     *
     * Also schedules a [DummyWorker] when none is enqueued or running.
     */
    @WorkerThread
    fun getWorkManager(context: Context): WorkManager {
        // Falls back to the given context when applicationContext is null.
        val properContext = context.applicationContext ?: context

        val workManager = WorkManager.getInstance(properContext)

        val workTag = WorkerType.DummyWorker.tag
        // Blocks without a timeout until WorkManager returns the dummy works.
        val dummyWorkInfos = workManager.getWorkInfosByTag(workTag).get() ?: listOf()

        // Stays -1 unless a dummy is enqueued or running, in which case it holds the index of the
        // first such work. Only its sign is used below.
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
            // For example, if every dummy work is SUCCEEDED or CANCELLED, the value is still -1
            // and a new dummy is scheduled.
            DummyWorker.schedule(properContext)
        }

        return workManager
    }

    /**
     * Worker that, when it runs, enqueues itself again with a very long initial delay.
     */
    class DummyWorker(context: Context, workerParams: WorkerParameters): androidx.work.Worker(context, workerParams) {
        companion object {
            private val TAG = WorkerType.DummyWorker.tag

            @WorkerThread
            fun schedule(context: Context) {
                val workManager = WorkManager.getInstance(context)
                workManager.enqueue(
                    OneTimeWorkRequest.Builder(DummyWorker::class.java)
                        .addTag(TAG)
                        .setInitialDelay(3650, TimeUnit.DAYS)
                        .build()
                )

                // This count covers every work with the tag that WorkManager still reports,
                // including finished ones, not only pending works.
                val enqueuedScheduledDummyWorksCount = workManager.getWorkInfosByTag(TAG).get().collectionSize()
                CrashReporter.log("scheduled DummyWorker. Current count of scheduling of it:" + enqueuedScheduledDummyWorksCount)
            }
        }

        @WorkerThread
        override fun doWork(): Result {
            // Rescheduling from doWork means a fresh dummy replaces this one whenever its delay
            // elapses.
            schedule(applicationContext)
            return Result.success()
        }
    }

    @WorkerThread
    fun getWorkerStatuses(context: Context, workTag: String): List<WorkInfo>? {
        return try {
            // Waits at most two seconds. A timeout or any other exception returns null.
            WorkManager.getInstance(context).getWorkInfosByTag(workTag)
            .get(2, TimeUnit.SECONDS)
        } catch (e: Exception) {
            null
        }

    }
}

/**
 * Returns an array so that callers can sort the pending works in place.
 */
fun WorkManager.getPendingWorkersByTag(tag: String) = getWorkInfosByTag(tag)
    .get()
    ?.filter { it.state == WorkInfo.State.ENQUEUED || it.state == WorkInfo.State.RUNNING }
    ?.toTypedArray()

@Throws(InterruptedException::class, ExecutionException::class)
fun WorkManager.hasPendingWorkerByTag(tag: String) = getWorkInfosByTag(tag)
    .get()
    ?.any { it.state == WorkInfo.State.ENQUEUED || it.state == WorkInfo.State.RUNNING }
    ?: false

/**
 * Keeps only the pending work with the largest initialDelayMillis, cancels the rest and returns
 * the id of the kept one. It returns null when there are zero or one pending works. With delays of
 * 0, 5000 and 60000 ms, the first two are cancelled and the id of the 60000 ms work is returned.
 */
fun WorkManager.cancelOldPendingWorkByTag(tag: String): UUID? {
    //get all pending workers with given tag
    val pendingWorkers: Array<WorkInfo> = getPendingWorkersByTag(tag) ?: return null
    if (pendingWorkers.size <= 1) {
        return null
    }

    //sort the workers by delay (planned time of work to be,work with the least delay will be the first)
    if (pendingWorkers.size > 1) {
        // Sorts ascending, so the largest delay ends up last.
        pendingWorkers.sortWith(compareBy {
            it.initialDelayMillis
        })
    }

    //leave only the last one (the one with the largest delay), and cancel other
    for (i in 0 until pendingWorkers.size - 1) {
        cancelWorkById(pendingWorkers[i].id)
    }

    return pendingWorkers[pendingWorkers.size - 1].id
}
