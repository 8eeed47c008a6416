package com.dormezo.sync.sync_engine

import android.annotation.SuppressLint
import android.content.Context
import androidx.annotation.AnyThread
import androidx.annotation.IntRange
import androidx.annotation.WorkerThread
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.dormezo.general.enums.WorkerType
import sync.SyncPoint

/**
 * WorkManager's default factory builds workers reflectively, so the constructor must keep exactly
 * these two parameters.
 */
class SyncWorker(context: Context,
                 workerParams: WorkerParameters) : Worker(context, workerParams) {

  companion object {
    private val contactsSyncTag = WorkerType.CONTACTS_SYNC.tag

    @AnyThread
    fun cancelSync(context: Context) {
    }


    @SuppressLint("WrongThread")
    @AnyThread
    fun scheduleSync(
      context: Context,
      scheduleOnlyIfNoPendingSyncs: Boolean,
    ) {
    }

    /**
     * Scheduling is currently disabled, so this always returns -1.
     */
    @JvmOverloads
    fun scheduleSyncInSeconds(
      context: Context,
      @IntRange(from = 30) scheduleTimeFromNowInSeconds: Long,
    ): Long {

      return -1L
    }

    fun startSyncPoint(context: Context, syncPoint: SyncPoint?) {
    }
  }

  @SuppressLint("MissingPermission")
  @WorkerThread
  override fun doWork(): Result {

    // Returning success marks the work as finished, so WorkManager will not retry it.
    return Result.success()
  }
}
