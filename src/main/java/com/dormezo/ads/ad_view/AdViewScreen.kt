package com.dormezo.ads.ad_view

import com.dormezo.ads.RemoteConfigAdmobAd.RemoteConfigAdmobAdType

/**
 * A screen that shows a preloaded banner, with the remote-config ad unit it loads.
 */
enum class AdViewScreen(val adUnitType: RemoteConfigAdmobAdType) {
    LockScreenBraveTia(RemoteConfigAdmobAdType.LockScreenBraveTiaPreloadBanner1),
}
