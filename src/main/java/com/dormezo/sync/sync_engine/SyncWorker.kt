/*
 * Runs contact syncs by two routes. One is a WorkManager one-time request tagged with the
 * contacts-sync tag, whose doWork reads a background flag and calls SyncManager on the worker
 * thread. The other is a foreground start that launches SyncService with the background flag set
 * to false and an optional restore point. getMillisUntilNextSync queries work by that same tag, so
 * it sees only requests that requestSync added.
 */
package com.dormezo.sync.sync_engine

import android.annotation.SuppressLint
import android.content.Context
import androidx.annotation.AnyThread
import androidx.annotation.IntRange
import androidx.annotation.WorkerThread
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.workDataOf
import android.content.Intent
import androidx.work.WorkerParameters
import com.dormezo.general.enums.WorkerType
import sync.SyncManager
import sync.SyncPoint

class SyncWorker(context: Context,
                 workerParams: WorkerParameters) : Worker(context, workerParams) {

  companion object {
    /**
     * requestSync tags its requests with this value and getMillisUntilNextSync looks work up by
     * it, so both must keep using the same tag.
     */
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
      start(context, syncPoint)
    }

    /** Starts a sync the user watches now, resuming at [syncPoint] when given. */
    @JvmStatic
    fun start(context: Context, syncPoint: SyncPoint?) {
      val intent = Intent(context, SyncService::class.java).putExtra("extra_is_background", false)
      // The raw sync point is wrapped in a RestorePoint, and the extra is added only when one is
      // given.
      if (syncPoint != null) intent.putExtra("extra_restore_point", RestorePoint(syncPoint))
      context.startService(intent)
    }

    /** Asks WorkManager to run one sync as soon as it can. */
    @JvmStatic
    fun requestSync(context: Context, isBackground: Boolean) {
      val request = OneTimeWorkRequestBuilder<SyncWorker>()
        .addTag(contactsSyncTag)
        .setInputData(workDataOf(KEY_IS_BACKGROUND to isBackground))
        .build()
      // A plain enqueue does not replace work already under the tag, so each call adds one more
      // request.
      WorkManager.getInstance(context).enqueue(request)
    }

    /** Time until the next pending sync of WorkManager, or -1 when none is pending. */
    @JvmStatic
    @WorkerThread
    fun getMillisUntilNextSync(context: Context): Long {
      // get() blocks on the future, hence the worker-thread rule. For example, enqueued work due
      // at now+5000 and now+9000 gives 5000, and a due time already past is clamped to 0.
      val next = WorkManager.getInstance(context).getWorkInfosByTag(contactsSyncTag).get()
        .filter { it.state == WorkInfo.State.ENQUEUED }
        .minOfOrNull { it.nextScheduleTimeMillis } ?: return -1L
      return maxOf(0L, next - System.currentTimeMillis())
    }

    /** Runs one sync on this thread and returns when it ends. */
    @JvmStatic
    @WorkerThread
    fun syncNow(isBackground: Boolean) {
      SyncManager.getInstance().startSync(SyncManager.SyncHeader().apply { this.isBackground = isBackground })
    }

    private const val KEY_IS_BACKGROUND = "is_background"
  }

  @SuppressLint("MissingPermission")
  @WorkerThread
  override fun doWork(): Result {
    // When the input has no flag, the value defaults to true, so the sync runs as a background
    // one.
    syncNow(inputData.getBoolean(KEY_IS_BACKGROUND, true))

    // Nothing from startSync is checked, so a normal return from it always reports success.
    return Result.success()
  }
}
