package ads.listeners

/**
 * Told once the ad SDK is ready, so the caller can start loading.
 */
interface ForegroundListener {
    fun onForeground()
}
