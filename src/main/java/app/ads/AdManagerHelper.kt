/*
 * Sets up the Mobile Ads SDK and builds ad requests for callers, reporting through a
 * ForegroundListener. initialize starts the SDK and calls the listener's onForeground once the SDK
 * reports that setup is done. addForegroundListener calls the same method each time the activity
 * starts. createAdRequest returns a request with no options set.
 */
package app.ads

import ads.listeners.ForegroundListener
import android.app.Activity
import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.initialization.InitializationStatus

class AdManagerHelper {
    companion object {

        @JvmStatic
        fun initialize(context: Context, listener: ForegroundListener) {
            // The completion callback runs after the SDK finishes initializing, and its status is
            // passed to notifyInitialized.
            MobileAds.initialize(context) { notifyInitialized(listener, it) }
        }

        private fun notifyInitialized(listener: ForegroundListener, status: InitializationStatus) {
            listener.onForeground()
        }

        /**
         * Tells the listener each time the activity comes to the foreground (started), at once
         * if it already is. An activity without a lifecycle is told once.
         */
        @JvmStatic
        fun addForegroundListener(activity: Activity, listener: ForegroundListener) {
            val lifecycle = (activity as? LifecycleOwner)?.lifecycle ?: return listener.onForeground()
            // The observer fires only on ON_START and is added for the lifetime of that lifecycle.
            lifecycle.addObserver(LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_START) listener.onForeground()
            })
        }

        @JvmStatic
        fun createAdRequest(): AdManagerAdRequest {
            // Nothing is set on the builder, and each call returns a new request.
            return AdManagerAdRequest.Builder().build()
        }
    }
}
