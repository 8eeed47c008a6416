package ads.util

import ads.dto.ErrorLogDto
import ads.dto.PixelDto
import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import vdo.ai.android.core.networking.RetrofitService

/**
 * Sends the ad events and error logs to the ad server, off the main thread. A failed send is
 * dropped: logging never gets in an ad's way.
 */
object Analytics {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** [slotName] names the caller's environment or slot; the server takes one log for all. */
    fun sendEvent(context: Context, slotName: String, service: RetrofitService, eventDto: PixelDto) {
        scope.launch { runCatching { service.logPixel(eventDto) } }
    }

    fun sendErrorLog(slotName: String, service: RetrofitService, errorLog: ErrorLogDto) {
        scope.launch { runCatching { service.errorLog(errorLog.message, errorLog.tagName) } }
    }
}
