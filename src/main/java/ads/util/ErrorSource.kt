package ads.util

/**
 * Where an ad failure came from: the app's own ad API or Google Ad Manager.
 */
enum class ErrorSource {
    API,
    GOOGLE_AD_MANAGER
}
