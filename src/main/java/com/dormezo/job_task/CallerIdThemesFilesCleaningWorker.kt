/*
 * Deletes files in the caller-id theme folder that are neither the last permanent resource nor a
 * current phone theme image. It also schedules itself as unique one-off work an hour later. doWork
 * first builds the set of paths to keep, then deletes everything else in the folder.
 */
package com.dormezo.job_task

import android.content.Context
import androidx.annotation.WorkerThread
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.util.TempFiles
import com.dormezo.caller_id.full_screen_caller_id.FullScreenCallerIdResourcesManager
import com.dormezo.general.enums.WorkerType
import java.io.File
import java.util.UUID
import java.util.concurrent.TimeUnit

class CallerIdThemesFilesCleaningWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    override fun doWork(): Result {
        val allExistingFiles = FullScreenCallerIdResourcesManager.callerIdThemeFolder.listFiles()
        // Entries must be absolute paths to match file.absolutePath below; theme images map to
        // their sanitized-URL file name inside the folder.
        val allAllowedFiles = HashSet<String>().apply {
            //add permanent file to the ignored delete list
            FullScreenCallerIdResourcesManager.configs.lastPermanentResource?.let { add(it) }

            //add phone themes images to the ignored delete list
            FullScreenCallerIdResourcesManager.getThemesForAllPhones().forEach { constructor ->
                add(File(FullScreenCallerIdResourcesManager.callerIdThemeFolder, TempFiles.sanitizeUrl(constructor.full.url)).absolutePath)
            }
        }

        // listFiles returns null when the folder is missing or unreadable, and that case counts as
        // nothing to clean.
        return if (allExistingFiles != null) {
            // every file outside the allowed list is deleted; retry if any deletion failed
            if (allExistingFiles.fold(true) { result, file ->
                    if (!allAllowedFiles.contains(file.absolutePath))
                        // The accumulated flag stays false after a failed delete, but every
                        // remaining file is still tried; any single failure turns the result into
                        // retry.
                        result and file.delete()
                    else
                        result
                })
                Result.success()
            else
                Result.retry()
        } else
            Result.success()
    }

    companion object {
        private val TAG = WorkerType.CALLER_ID_THEMES_FILES_CLEANING.tag

        @WorkerThread
        fun reschedule(context: Context): UUID {
            val workManager = WorkerManagerUtils.getWorkManager(context)
            val oneTimeRequest = OneTimeWorkRequest.Builder(CallerIdThemesFilesCleaningWorker::class.java)
                    .setInitialDelay(1, TimeUnit.HOURS)
                    .addTag(TAG)
                    .build()
            // REPLACE cancels a pending run under the same tag, so repeated calls move the run to
            // one hour after the latest call.
            workManager.enqueueUniqueWork(
                    TAG,
                    ExistingWorkPolicy.REPLACE,
                    oneTimeRequest
            )
            return oneTimeRequest.id
        }

    }
}
