/*
 * Reports to the config server whether recording worked with one config value. start() packs the
 * key name, value, device fields and result into the WorkManager input Data. doWork() rebuilds a
 * ConfigReportRequest from that Data and retries until the server reports success.
 */
package me.sync.phone_call_recording_library.domain.worker

import android.content.Context
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.settings.RecordingPrefs
import garsano.ConfigReportRequest
import me.sync.phone_call_recording_library.domain.entity.CallRecordConfig
import network.config.ConfigServiceHolder

/**
 * Tells the config server whether recording worked with a config value
 * (call_recording/report_configuration). Retried until the server accepts it.
 */
class ReportConfigWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        // All six keys come from start().
        val data = inputData
        // A missing name, manufacturer or model makes the !! throw here, before the try, so that
        // case is not retried. A missing value or OS version reads as 0.
        val request = ConfigReportRequest(
            data.getString(KEY_NAME)!!,
            data.getInt(KEY_VALUE, 0),
            data.getBoolean(KEY_IS_WORKING, false),
            data.getString(KEY_MANUFACTURER)!!,
            data.getString(KEY_MODEL)!!,
            data.getInt(KEY_OS_VERSION, 0)
        )
        return try {
            val response = ConfigServiceHolder.getConfigWebService().reportConfigWithSuccessIndicator(request).blockingGet()
            // A response that is not a success is retried just like a thrown error. The job
            // therefore ends only after the server accepts the report.
            if (response.isSuccess) Result.success() else Result.retry()
        } catch (e: Exception) {
            Result.retry()
        }
    }

    companion object {
        /**
         * Names of the keys in the input Data. start() and doWork() must use the same names.
         */
        private const val KEY_NAME = "config_name"
        private const val KEY_VALUE = "config_value"
        private const val KEY_IS_WORKING = "is_working"
        private const val KEY_MANUFACTURER = "manufacturer"
        private const val KEY_MODEL = "model"
        private const val KEY_OS_VERSION = "os_version"

        /** Reports the value of [prefKey] that [config] was recorded with. */
        @JvmStatic
        internal fun start(context: Context, prefKey: RecordingPrefs.PrefKey, config: CallRecordConfig, isWorking: Boolean) {
            // The when has no else branch, so it must list every PrefKey. Adding a key means
            // adding its branch here.
            val value = when (prefKey) {
                RecordingPrefs.PrefKey.PREF_AUDIO_SOURCE -> config.audioSource
            }
            val input = Data.Builder()
                .putString(KEY_NAME, prefKey.key)
                .putInt(KEY_VALUE, value)
                .putBoolean(KEY_IS_WORKING, isWorking)
                .putString(KEY_MANUFACTURER, config.manufacturer)
                .putString(KEY_MODEL, config.model)
                .putInt(KEY_OS_VERSION, config.osSdk)
                .build()
            val request = OneTimeWorkRequest.Builder(ReportConfigWorker::class.java)
                .setInputData(input)
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build()
            // Not unique work, so each call queues its own report, even for the same key and
            // value.
            WorkManager.getInstance(context).enqueue(request)
        }
    }
}
