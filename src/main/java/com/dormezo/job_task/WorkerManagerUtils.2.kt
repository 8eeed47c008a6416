package com.dormezo.job_task

import androidx.work.WorkInfo
import androidx.work.WorkManager
import java.util.UUID
import java.util.concurrent.ExecutionException

/**
 * Blocks until WorkManager answers, so keep it off the main thread. Only ENQUEUED and RUNNING
 * workers count as pending.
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
 * Returns null when at most one worker is pending, even if one exists, so null does not mean
 * nothing is scheduled.
 */
fun WorkManager.cancelOldPendingWorkByTag(tag: String): UUID? {
    //get all pending workers with given tag
    val pendingWorkers: Array<WorkInfo> = getPendingWorkersByTag(tag) ?: return null
    if (pendingWorkers.size <= 1) {
        return null
    }

    //sort the workers by delay (planned time of work to be,work with the least delay will be the first)
    if (pendingWorkers.size > 1) {
        pendingWorkers.sortWith(compareBy {
            it.initialDelayMillis
        })
    }

    //leave only the last one (the one with the largest delay), and cancel other
    for (i in 0 until pendingWorkers.size - 1) {
        cancelWorkById(pendingWorkers[i].id)
    }

    // The survivor has the largest initialDelayMillis. With equal delays, the stable sort keeps
    // the one listed last.
    return pendingWorkers[pendingWorkers.size - 1].id
}
