/*
 * Downloads one theme resource file in the background and records its local path in the database.
 * schedule packs the URL, target path and resource id into the work's input Data, requires a
 * network connection, enqueues the request and returns its UUID so the caller can track it.
 * execute skips the download when the file already exists, and asks WorkManager to retry when the
 * download reports failure or throws.
 */
package com.dormezo.job_task

import android.content.Context
import androidx.annotation.WorkerThread
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.dormezo.db.DBProvider
import com.dormezo.general.enums.WorkerType
import com.dormezo.utils.images.ImageAccessHelper
import java.io.File
import java.util.UUID

class ThemeResourceFetchWorker(context: Context, workerParams: WorkerParameters) : BaseWorker(context, workerParams) {
    companion object {
        private val TAG = WorkerType.THEME_RESOURCE_DOWNLOADER.tag

        /**
         * These keys are shared by schedule, which writes the input, and execute, which reads it
         * back.
         */
        private const val URL_DATA_INPUT_KEY = "url_data_input_key"
        private const val FILE_PATH_INPUT_DATA_KEY = "file_path_input_data_key"
        private const val RESOURCE_ID_DATA_KEY = "resource_id_data_key"

        fun schedule(
            workManager: WorkManager,
            url: String,
            filePath: String,
            themeResourceId: Long
        ): UUID {
            val data = androidx.work.Data.Builder()
                .putString(URL_DATA_INPUT_KEY, url)
                .putString(FILE_PATH_INPUT_DATA_KEY, filePath)
                .putLong(RESOURCE_ID_DATA_KEY, themeResourceId)
                .build()

            return OneTimeWorkRequest.Builder(ThemeResourceFetchWorker::class.java)
                .addTag(TAG)
                .setConstraints(Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build())
                .setInputData(data)
                .build().apply {
                    workManager.enqueue(this)
                }.id
        }
    }

    @WorkerThread
    override fun execute(): Result {
        val url = inputData.getString(URL_DATA_INPUT_KEY)
        // A missing path throws here, before the try below, so it does not become a retry.
        val filePath = inputData.getString(FILE_PATH_INPUT_DATA_KEY)!!

        // If resource exists - success
        if (File(filePath).exists())
            // An existing file counts as success without touching the database.
            return Result.success()

        // Otherwise - download it.
        return try {
            val downloadSuccess = ImageAccessHelper.downloadFromUrlToFile(filePath, url)
            if (downloadSuccess) {
                // The default of 0 is used only if the key is absent, and schedule always writes
                // it.
                val resourceId = inputData.getLong(RESOURCE_ID_DATA_KEY, 0)
                // The database is updated only after a successful download, so the stored path
                // refers to a file that was written.
                DBProvider.instance.database.themeResourceDao.updateDeviceFilePath(resourceId, filePath)
            }

            if (downloadSuccess) Result.success() else Result.retry()
        } catch (e: Exception) {
            Result.retry()
        }
    }
}
