/*
 * Deletes Google "other contacts" by resource name for one account, retrying with growing delays
 * through WorkManager. schedule stores the names as pending rows keyed by email and enqueues a
 * one-time, network-constrained request; that table is the state shared with doWork. doWork reads
 * the pending rows for the email and attempts the deletion. On success or a wrong account it
 * clears them; on failure it drops the rows that were deleted and schedules the remainder with the
 * next longer delay.
 */
package com.dormezo.job_task

import android.content.Context
import androidx.annotation.WorkerThread
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.report.CrashReporter
import app.sync.pending.PendingGooglePeopleToDeleteDTO as PendingGooglePeopleToDelete
import app.util.DeviceUtils
import com.dormezo.db.DBProvider
import com.dormezo.general.enums.WorkerType
import com.dormezo.sn_managers.gp.GoogleOtherContactFetchManager
import java.util.concurrent.TimeUnit

class GoogleOtherContactsRemovalWorker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    @WorkerThread
    override fun doWork(): Result {
        CrashReporter.logInfo("GoogleOtherContactsRemovalWorker doWork heapMemStats:${DeviceUtils.getHeapMemStats(applicationContext)}")

        // A missing email becomes the empty string, which matches rows that schedule stored with a
        // blank email, since it omits the parameter in that case.
        val userEmail = inputData.getString(PARAM_USER_EMAIL) ?: ""

        val pendingGooglePeopleToDeleteDAO = DBProvider.instance.database.pendingGooglePeopleToDeleteDao
        val pendingGooglePeopleToDelete = pendingGooglePeopleToDeleteDAO.findByEmail(userEmail)

        // Nothing pending means nothing to delete, so the worker finishes without any network
        // call.
        if (pendingGooglePeopleToDelete.isEmpty()) {
            return Result.success()
        }

        // Defaults to 0 on the first run, because schedule stores the delay only when it is
        // positive.
        val initialDelayInHours = inputData.getLong(PARAM_INITIAL_DELAY_IN_HOURS, 0)

        val resourceNamesToDelete: MutableList<String> = ArrayList(pendingGooglePeopleToDelete.size)
        for (pendingGooglePeopleToDeleteItem in pendingGooglePeopleToDelete) {
            resourceNamesToDelete.add(pendingGooglePeopleToDeleteItem.resourceName)
        }

        val deleteResult =
            GoogleOtherContactFetchManager.deleteContacts(applicationContext, resourceNamesToDelete, userEmail)

        when (deleteResult) {
            is GoogleOtherContactFetchManager.ContactsDeletionResult.FailureDuringDeletion,
            is GoogleOtherContactFetchManager.ContactsDeletionResult.FailureDuringPreparation -> {
                // A null remaining list leaves the pending rows untouched and still returns
                // success. The next delay is the first one above the last: 0 gives 1, 12 gives 24,
                // and 96 finds none and falls back to 96.
                deleteResult.remainingResourceNamesToDelete?.let {

                    // we want always to be higher then last delay
                    var nextScheduleInFuture = INITIAL_DELAYS_TO_USE_IN_HOURS
                        .find { it > initialDelayInHours }

                    if (nextScheduleInFuture == null) {
                        nextScheduleInFuture = INITIAL_DELAYS_TO_USE_IN_HOURS.last()
                    }

                    // A different size means some names were deleted. Rows whose names are not in
                    // the remaining set are removed; with equal sizes, no rows are removed.
                    if (it.size != resourceNamesToDelete.size) {
                        val remainingResourceNamesToDeleteHS = it.toHashSet()

                        // remove from the DB the items that were deleted
                        val itemsToRemoveFromDB = pendingGooglePeopleToDelete.filter { item ->
                            remainingResourceNamesToDeleteHS.contains(item.resourceName).not()
                        }

                        pendingGooglePeopleToDeleteDAO.deleteItems(itemsToRemoveFromDB)
                    }

                    // The remaining names are scheduled again with the longer delay, inserting
                    // pending rows for them.
                    schedule(applicationContext, it, nextScheduleInFuture, userEmail)
                }
            }
            is GoogleOtherContactFetchManager.ContactsDeletionResult.FailureWrongAccount -> {
                // remove items from the DB
                pendingGooglePeopleToDeleteDAO.deleteItems(pendingGooglePeopleToDelete)
            }
            // On success every pending row for this email is removed, including rows added after
            // this run read them, if any.
            GoogleOtherContactFetchManager.ContactsDeletionResult.Success -> {
                // remove items from the DB
                pendingGooglePeopleToDeleteDAO.deleteItems(pendingGooglePeopleToDelete)
            }
        }

        // Always reports success, so WorkManager never retries on its own; retries happen only
        // through the explicit schedule calls above.
        return Result.success()
    }

    companion object {
        /**
         * The retry delay ladder in hours; after 96 the delay stays at 96.
         */
        private val INITIAL_DELAYS_TO_USE_IN_HOURS = longArrayOf(1, 12, 24, 48, 96)
        private const val PARAM_USER_EMAIL = "PARAM_USER_EMAIL"

        private const val PARAM_INITIAL_DELAY_IN_HOURS = "PARAM_INITIAL_DELAY_IN_HOURS"

        private val TAG = WorkerType.GOOGLE_OTHER_CONTACTS_REMOVAL.tag

        @WorkerThread
        fun schedule(context: Context, resourceNamesToRemove: Collection<String>, delayTimeInHours: Long = 0, userEmail: String) {
            if (resourceNamesToRemove.isEmpty()) {
                return
            }

            val pendingGooglePeopleToDelete: MutableList<PendingGooglePeopleToDelete> = ArrayList(resourceNamesToRemove.size)
            for (resourceNameToRemove in resourceNamesToRemove) {
                pendingGooglePeopleToDelete.add(PendingGooglePeopleToDelete(0L, resourceNameToRemove, userEmail))
            }

            DBProvider.instance.database.pendingGooglePeopleToDeleteDao
                .insertItems(pendingGooglePeopleToDelete)

            val builder = Data.Builder()
            // A delay of 0 is neither stored nor applied, so the work runs as soon as a network is
            // connected.
            if (delayTimeInHours > 0) {
                builder.putLong(PARAM_INITIAL_DELAY_IN_HOURS, delayTimeInHours)
            }
            if (userEmail.isNotBlank()) {
                builder.putString(PARAM_USER_EMAIL, userEmail)
            }

            val request = OneTimeWorkRequest.Builder(GoogleOtherContactsRemovalWorker::class.java)
                .addTag(TAG)
                .setInputData(builder.build())
                .apply {
                    if (delayTimeInHours > 0) {
                        setInitialDelay(delayTimeInHours, TimeUnit.HOURS)
                    }
                }
                .setConstraints(
                    Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
                )
                .build()

            // Every call enqueues a new, non-unique request tagged with the worker's tag.
            WorkerManagerUtils.getWorkManager(context).enqueue(request)
        }
    }
}
