package config

import app.prefs.RemoteConfig
import com.dormezo.ads.AdUnitsProvider
import com.dormezo.ads.RemoteConfigAdmobAd.RemoteConfigAdmobAdType

/**
 * Native ad units of the call-started and sync screens. Units without a preload type are read
 * from remote config by key; none configured gives "", which loads nothing.
 */
object AdUnitConfig {

    @JvmStatic
    fun callStartedNativeAdUnit1(): String =
        AdUnitsProvider.provideAdUnit(RemoteConfigAdmobAdType.CallStartedPreloadNative1)

    @JvmStatic
    fun callStartedNativeAdUnit2(): String =
        AdUnitsProvider.provideAdUnit(RemoteConfigAdmobAdType.CallStartedPreloadNative2)

    @JvmStatic
    fun callStartedNativeAdUnit3(): String = remoteAdUnit("call_started_3")

    @JvmStatic
    fun syncNativeAdUnit(): String = remoteAdUnit("sync_native_1")

    private fun remoteAdUnit(key: String): String =
        RemoteConfig.admobAdUnits?.firstOrNull { it?.jsonKey == key }?.adUnitId ?: ""
}
