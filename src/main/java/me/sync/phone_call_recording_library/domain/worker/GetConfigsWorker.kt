/*
 * A WorkManager job that sends the device's manufacturer, model and SDK level to the config
 * service. It blocks on the RxJava reply and then on saving it to RecordingPrefs. schedule()
 * queues it as unique, network-bound work.
 */
package me.sync.phone_call_recording_library.domain.worker

import android.content.Context
import android.os.Build
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.settings.RecordingPrefs
import garsano.DeviceConfigRequest
import network.config.ConfigServiceHolder

/**
 * Fetches this device's recording configs (call_recording/get_configuration) and saves them in
 * [RecordingPrefs]. A failed fetch is retried with backoff.
 */
class GetConfigsWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        return try {
            val response = ConfigServiceHolder.getConfigWebService()
                .getConfigs(DeviceConfigRequest(Build.MANUFACTURER, Build.MODEL, Build.VERSION.SDK_INT))
                .blockingGet()
            // The save is awaited inside the same try, so a failed save retries the whole fetch as
            // well.
            with(RecordingPrefs) { applicationContext.saveConfigResponse(response) }.blockingAwait()
            Result.success()
        } catch (e: Exception) {
            // Every failure asks WorkManager to run the job again later. The job never returns a
            // failure result.
            Result.retry()
        }
    }

    companion object {
        /**
         * The unique-work name that lets KEEP find a fetch that is already queued.
         */
        private const val WORK_NAME = "me.sync.phone_call_recording_library.get_configs"

        /** One fetch per call; a fetch still pending is kept. */
        @JvmStatic
        fun schedule(context: Context) {
            // The job waits until the device has a network connection.
            val request = OneTimeWorkRequest.Builder(GetConfigsWorker::class.java)
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build()
            // KEEP also leaves a fetch that is already running alone. Once that fetch has
            // finished, the next call queues a new one.
            WorkManager.getInstance(context).enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.KEEP, request)
        }
    }
}
