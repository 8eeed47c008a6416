package com.dormezo.ads.interstitials.screens

import android.content.Context
import k5.AdsConfig
import k5.ScreenCounter

class SearchScreenAdsStrategy : IScreenStrategy {

    /**
     * Unlike the main screen, this never checks the time since the last ad was shown.
     */
    override fun isNeededToShowAd(context: Context): Boolean {

        if (!AdsConfig.isSearchAdsEnabled()) return false

        // Passes only on every Nth counted search screen, as on the main screen.
        val shouldShowAd = ScreenCounter.countSearch() % AdsConfig.searchAdsFrequency() == 0L
        if (!shouldShowAd) return false

        return true
    }

    override fun getAdPlatform(): Int = AdsConfig.searchAdPlatform()

}
