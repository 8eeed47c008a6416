package app.ads

import ads.listeners.ForegroundListener
import android.content.Context
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.initialization.InitializationStatus

class AdManagerHelper {
    companion object {

        @JvmStatic
        fun initialize(context: Context, listener: ForegroundListener) {
            // Notifies the listener only once MobileAds reports initialization complete; the
            // listener receives no status details.
            MobileAds.initialize(context) { notifyInitialized(listener, it) }
        }

        private fun notifyInitialized(listener: ForegroundListener, status: InitializationStatus) {
            listener.onInitialized()
        }

        @JvmStatic
        fun createAdRequest(): AdManagerAdRequest {
            return AdManagerAdRequest.Builder().build()
        }
    }
}
