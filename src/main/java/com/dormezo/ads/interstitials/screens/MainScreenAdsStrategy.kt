/*
 * Allows a main-screen interstitial only when main ads are enabled, the screen count hits the
 * configured frequency, and the stored last-shown time is old enough.
 */
package com.dormezo.ads.interstitials.screens

import android.content.Context
import android.content.pm.PackageManager
import k5.AdsConfig
import k5.ScreenCounter
import y5.LastShownStore
import com.dormezo.syncmecore.utils.TimeUtils

class MainScreenAdsStrategy : IScreenStrategy {

    @Throws(PackageManager.NameNotFoundException::class)
    override fun isNeededToShowAd(context: Context): Boolean {

        if (!AdsConfig.isMainAdsEnabled()) return false

        // With frequency 3, counts 3, 6 and 9 pass; other counts return false.
        val shouldShowAd = ScreenCounter.count() % AdsConfig.mainAdsFrequency() == 0L
        if (!shouldShowAd) return false

        val elapsedTimeSinceLastAdShown =
            TimeUtils.elapsed(LastShownStore.lastShownTime(context), System.currentTimeMillis(), TimeUtils.Unit.MILLISECONDS)
        // Strictly greater: an elapsed time exactly equal to the interval still blocks the ad.
        return elapsedTimeSinceLastAdShown > AdsConfig.mainAdsIntervalMillis()
    }

    override fun getAdPlatform(): Int = AdsConfig.mainAdPlatform()

}
