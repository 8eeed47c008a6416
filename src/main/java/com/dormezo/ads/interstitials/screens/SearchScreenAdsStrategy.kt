package com.dormezo.ads.interstitials.screens

import android.content.Context
import k5.AdsConfig

class SearchScreenAdsStrategy : IScreenStrategy {

    /**
     * Unlike the main screen, this never checks the time since the last ad was shown.
     */
    override fun isNeededToShowAd(context: Context): Boolean {

        if (!AdsConfig.isSearchAdsEnabled()) return false

        // The search screen uses a fixed counter of zero, so only the frequency is checked
        val shouldShowAd = 0L % AdsConfig.searchAdsFrequency() == 0L
        if (!shouldShowAd) return false

        return true
    }

    override fun getAdPlatform(): Int = AdsConfig.searchAdPlatform()

}
