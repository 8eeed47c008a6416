/*
 * Reports a remote-config value to the config web service as background work, together with the
 * device maker, model and SDK level. schedule picks the worker subclass from the ConfigKey, puts
 * the key name and value into the input data, and waits for a network. The subclass reads both
 * back as Int or Boolean in makeRequest, and the shared execute turns the response into a
 * WorkManager result.
 */
package com.dormezo.job_task

import android.content.Context
import android.os.Build
import androidx.annotation.WorkerThread
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.prefs.RemoteConfigPrefs.ConfigKey
import com.dormezo.web_services.responses.BaseDCResponse
import com.dormezo.general.enums.WorkerType
import com.dormezo.web_services.smartcloud.SMServicesFacade

abstract class ReportConfigWorker(context : Context, workerParams : WorkerParameters) :
    BaseWorker(context, workerParams) {

    @WorkerThread
    override fun execute() : ListenableWorker.Result {
        var response : BaseDCResponse? = null
        try {
            // Any exception from the request leaves response null, which is handled the same as an
            // unsuccessful reply.
            response = makeRequest()
        } catch (e : Exception) {
        }

        // Anything other than a successful response returns retry, so WorkManager repeats the
        // report with its backoff.
        return if (response != null && response.isSuccess) Result.success() else Result.retry()
    }

    @WorkerThread
    abstract fun makeRequest() : BaseDCResponse

    class ReportIntegerConfigWorker(context : Context, workerParams : WorkerParameters) :
        ReportConfigWorker(context, workerParams) {

        @WorkerThread
        override fun makeRequest() : BaseDCResponse {
            return SMServicesFacade.INSTANCE.getConfigWebService().reportConfig(
                inputData.getString(CONFIG_NAME_KEY)!!,
                inputData.keyValueMap[CONFIG_VALUE_KEY] as Int, Build.MANUFACTURER, Build.MODEL,
                Build.VERSION.SDK_INT
            )
        }
    }
    class ReportBooleanConfigWorker(context : Context, workerParams : WorkerParameters) :
        ReportConfigWorker(context, workerParams) {

        @WorkerThread
        override fun makeRequest() : BaseDCResponse {
            return SMServicesFacade.INSTANCE.getConfigWebService().reportConfig(
                inputData.getString(CONFIG_NAME_KEY)!!,
                inputData.keyValueMap[CONFIG_VALUE_KEY] as Boolean, Build.MANUFACTURER, Build.MODEL,
                Build.VERSION.SDK_INT
            )
        }
    }


    companion object {
        private val TAG = WorkerType.REPORT_CONFIG.tag

        const val CONFIG_NAME_KEY = "config_name_key"
        const val CONFIG_VALUE_KEY = "config_value_key"

        /**
         * T must be a type that Data accepts, because Data.Builder throws on unsupported values,
         * and it must match the Int or Boolean expected by config.workerClass.
         */
        public fun <T> schedule(context : Context, config : ConfigKey, value : T, ) {
            val workManager = WorkManager.getInstance(context)

            val config = OneTimeWorkRequest.Builder(config.workerClass)
                .addTag(TAG)
                .setInputData(Data.Builder().putAll(
                    mapOf<String, Any?>(CONFIG_NAME_KEY to config.value,
                        CONFIG_VALUE_KEY to value)).build())
                .setConstraints(Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build()
            workManager.enqueue(config)
        }
    }
}
