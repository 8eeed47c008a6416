/*
 * Rebuilds database records for call-recording audio files that are on disk but have no matching
 * record. execute blocks for the current records, lists the recording folder, and passes both to
 * getItemsToRestore. That method matches files by absolute path and turns each unmatched file's
 * embedded metadata into a new CallRecord. Depending on whether anything was found, execute sets
 * the max-recordings setting and saves the restored records. Every path that reaches a return
 * reports success.
 */
package com.dormezo.job_task

import android.content.Context
import androidx.annotation.WorkerThread
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkerParameters
import com.google.gson.Gson
import com.dormezo.entities.MediaPhoneCallRecordingMetadata
import com.dormezo.general.enums.WorkerType
import com.dormezo.utils.FilesPaths
import com.dormezo.utils.media_metadata.MediaMetaData
import java.io.File
import app.model.CallRecord
import app.prefs.AppSettings
import callrecording.CallRecordingRepository

class RestorePhoneCallRecordingsWorker(context: Context, workerParams: WorkerParameters) : BaseWorker(context, workerParams) {
    companion object {
        private val TAG = WorkerType.RESTORE_PHONE_CALL_RECORDING.tag

        /**
         * Enqueues a one-off run through WorkerManagerUtils.getWorkManager, which blocks on a
         * WorkManager query, so it must be called off the main thread.
         */
        @WorkerThread
        fun schedule(context: Context) {
            WorkerManagerUtils.getWorkManager(context)
                    .enqueue(OneTimeWorkRequest
                            .Builder(RestorePhoneCallRecordingsWorker::class.java)
                            .addTag(TAG)
                            .build()
                    )
        }
    }

    private fun getItemsToRestore(data: List<CallRecord>, filesToScan: Array<File>): ArrayList<CallRecord> {
        // Known paths go into a set so that each file check is a constant-time lookup. With
        // records for a.m4a and b.m4a and files a, b and c, only c is read and restored.
        val idSet = HashSet<String?>(data.size)
        data.forEach { idSet.add(it.filePath) }

        val recordsToRestore = ArrayList<CallRecord>(filesToScan.size)

        filesToScan.forEach { file ->
            val filePath = file.absolutePath
            if (!idSet.contains(filePath)) {
                try {
                    // The synopsis is parsed as JSON into MediaPhoneCallRecordingMetadata. A file
                    // whose metadata can't be read or parsed is left out of the result.
                    val mediaSynapsis = MediaMetaData.readSynopsis(filePath)
                    val phoneCallRecMetadata = Gson().fromJson(mediaSynapsis, MediaPhoneCallRecordingMetadata::class.java).run {
                        CallRecord(0L, phoneNumber, filePath, startTime, duration, callType)
                    }

                    recordsToRestore.add(phoneCallRecMetadata)
                } catch (e: Exception) {
                }
            }
        }

        return recordsToRestore
    }

    @WorkerThread
    override fun execute(): Result {
        val context = applicationContext
        val callRecordingRepository = CallRecordingRepository

        // Blocks this worker thread until the records stream emits its first list.
        val dbRecords = callRecordingRepository.callRecordStream.observeRecords(0).blockingFirst()

        val recordingFolder = FilesPaths.PHONE_CALL_RECORDING_AUDIO_FOLDER.getFile(context, false)
        if (recordingFolder.exists()) {
            try {
                // Leaves out the .nomedia marker so that it is not treated as a recording.
                val foundFiles = recordingFolder.listFiles { it.name != ".nomedia" }
                if (foundFiles == null || foundFiles.isEmpty())
                    return Result.success()

                val itemsToRestore = getItemsToRestore(dbRecords, foundFiles)

                // With nothing to restore, the default maximum is kept. Otherwise the maximum is
                // set to zero before the restored records are saved.
                if (itemsToRestore.isEmpty()) {
                    AppSettings.ensureMaxPhoneCallRecordingsDefault()
                } else {
                    val callRecordsStore = callRecordingRepository.callRecordsManager
                    AppSettings.ensureMaxPhoneCallRecordingsZero()
                    // subscribe() starts the save without blocking, and execute does not wait for
                    // it to complete.
                    callRecordsStore
                            .saveCallRecordsWithoutAddingConfiguration(itemsToRestore)
                            .subscribe()
                }
            } catch (e: Exception) {
            }
        }

        return Result.success()
    }
}
