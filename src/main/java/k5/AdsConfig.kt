package k5

import app.prefs.RemoteConfigManager

/**
 * Interstitial settings for the main and search screens, read from remote config on each call.
 * Keys missing from remote config read as false / 0, which turns these ads off.
 */
object AdsConfig {

    @JvmStatic
    fun isMainAdsEnabled(): Boolean = RemoteConfigManager.getBooleanValue("main_screen_interstitial_enabled")

    @JvmStatic
    fun mainAdsFrequency(): Long = RemoteConfigManager.getLongValue("main_screen_interstitial_frequency")

    @JvmStatic
    fun mainAdsIntervalMillis(): Long = RemoteConfigManager.getLongValue("main_screen_interstitial_interval_ms")

    @JvmStatic
    fun mainAdPlatform(): Int = RemoteConfigManager.getLongValue("main_screen_interstitial_platform").toInt()

    @JvmStatic
    fun isSearchAdsEnabled(): Boolean = RemoteConfigManager.getBooleanValue("search_screen_interstitial_enabled")

    @JvmStatic
    fun searchAdsFrequency(): Long = RemoteConfigManager.getLongValue("search_screen_interstitial_frequency")

    @JvmStatic
    fun searchAdPlatform(): Int = RemoteConfigManager.getLongValue("search_screen_interstitial_platform").toInt()

    /** The after-call banner's ad platform (AdsWrapperPlatform id); 0 means none. */
    @JvmStatic
    fun afterCallAdPlatform(): Int = RemoteConfigManager.getLongValue("after_call_banner_platform").toInt()

    /** The same values under the names the older Java strategies use. */
    object Screens {
        @JvmStatic fun isMainScreenEnabled(): Boolean = isMainAdsEnabled()
        @JvmStatic fun getMainFrequency(): Long = mainAdsFrequency()
        @JvmStatic fun getMainIntervalMillis(): Long = mainAdsIntervalMillis()
        @JvmStatic fun getMainPlatform(): Int = mainAdPlatform()
        @JvmStatic fun isSearchScreenEnabled(): Boolean = isSearchAdsEnabled()
        @JvmStatic fun getSearchFrequency(): Long = searchAdsFrequency()
        @JvmStatic fun getSearchPlatform(): Int = searchAdPlatform()
    }
}
