package ads.util

import ads.dto.GetTagConfigDto
import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import vdo.ai.android.core.networking.RetrofitService

/**
 * Asks the ad server whether a tag may run in this app, and with which ad units.
 */
object TagConfigFetcher {
    private const val PLATFORM = "android"
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Told on the main thread. */
    interface TagConfigCallback {
        fun onSuccess(tagConfig: GetTagConfigDto)

        /** [code] is the HTTP status, or 0 when no answer came. */
        fun onFailure(code: Int, message: String?)
    }

    fun fetchTagConfig(service: RetrofitService, packageName: String, tagName: String, callback: TagConfigCallback) {
        scope.launch {
            val result = runCatching { service.configApi(packageName, tagName, PLATFORM) }
            val response = result.getOrNull()
            val body = response?.body()
            Handler(Looper.getMainLooper()).post {
                when {
                    response != null && response.isSuccessful && body != null -> callback.onSuccess(body)
                    response != null -> callback.onFailure(response.code(), response.message())
                    else -> callback.onFailure(0, result.exceptionOrNull()?.message)
                }
            }
        }
    }

    fun fetch(service: RetrofitService, packageName: String, tagName: String, callback: TagConfigCallback) =
        fetchTagConfig(service, packageName, tagName, callback)
}
