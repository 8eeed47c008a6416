/*
 * Publishes whether the device has a usable internet connection as a LiveData boolean. While it
 * has active observers it reads the current state once, then follows a network callback chosen by
 * API level, and unregisters that callback once inactive. Every change goes through
 * setConnectionState, which writes the value only on the main thread and skips writes that repeat
 * it.
 */
package app.monitor

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.annotation.AnyThread
import androidx.annotation.UiThread
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import app.util.DeviceUtils
import com.dormezo.utils.PhoneUtil

class NetworkStateLiveData(private val context: Context) : LiveData<Boolean>() {

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Sets the connection state, posting to the main thread when called from another thread.
     */
    @AnyThread
    private fun setConnectionState(isConnected: Boolean) {
        // Drops any state still queued from an earlier off-main call, so only the latest report
        // lands: false then true posted quickly ends as true without passing through false.
        this.mainHandler.removeCallbacksAndMessages(null)
        if (DeviceUtils.isMainThread()) {
            // The value starts as null, so the first report always emits; later reports emit only
            // on change.
            if (this.value != isConnected) {
                this.value = isConnected
            }
        } else {
            mainHandler.post { applyConnectionState(this, isConnected) }
        }
    }

    private fun refreshConnectionState() {
        setConnectionState(PhoneUtil.isInternetOn(context))
    }

    @UiThread
    override fun onActive() {
        super.onActive()
        val connectivityManager = ContextCompat.getSystemService(context.applicationContext, ConnectivityManager::class.java)!!

        // Seeds the value from a direct check so observers get a state even if no callback fires.
        refreshConnectionState()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From O callbacks run on mainHandler's looper; on N they arrive on another thread and
            // setConnectionState posts them over.
            connectivityManager.registerDefaultNetworkCallback(networkCallback, mainHandler)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            connectivityManager.registerDefaultNetworkCallback(networkCallback)
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // Before N there is no default-network callback, so a request matching cellular or
            // Wi-Fi networks is watched instead.
            connectivityManager.registerNetworkCallback(NetworkRequest.Builder()
                                                                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                                                                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                                                                .build(), networkCallback)
        } else {
            val builder = NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            connectivityManager.registerNetworkCallback(builder.build(), networkCallback)
        }
    }

    override fun onInactive() {
        super.onInactive()
        val connectivityManager = ContextCompat.getSystemService(context.applicationContext, ConnectivityManager::class.java)!!
        // LiveData calls onActive and onInactive alternately, so this one callback is registered
        // at most once at a time.
        connectivityManager.unregisterNetworkCallback(networkCallback)
    }

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            // Up to API 22 availability alone counts as connected; newer levels wait for
            // onCapabilitiesChanged.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                setConnectionState(true)
            }
        }

        @AnyThread
        override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Needs both INTERNET and VALIDATED; this path only reports true, leaving false to
                // onLost.
                if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                    networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                    setConnectionState(true)
                }
            }
        }


        override fun onLost(network: Network) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                // Watched by request here, so another tracked network may still provide internet.
                val connectivityManager = ContextCompat.getSystemService(context.applicationContext, ConnectivityManager::class.java)!!
                // Wi-Fi lost while a validated cellular network remains keeps the state true; with
                // no other validated network it becomes false.
                setConnectionState(connectivityManager.allNetworks.any { other ->
                    val caps = if (other != network) connectivityManager.getNetworkCapabilities(other) else null
                    caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                        caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                })
                return
            }
            setConnectionState(false)
        }
    }

    companion object {
        /**
         * Runs on the main thread from a posted runnable, with the same compare-before-write as
         * the main-thread path.
         */
        private fun applyConnectionState(liveData: NetworkStateLiveData, isConnected: Boolean) {
            if (liveData.value != isConnected) {
                liveData.value = isConnected
            }
        }
    }
}
