package com.dormezo.sn_managers.no_access_fb

import app.prefs.AppPreferences
import app.prefs.RemoteConfig
import com.dormezo.general.enums.social_networks.SocialNetworkType
import com.dormezo.in_app_billing.PremiumFeatures

/**
 * Facebook is reached only by scraping. Remote config can turn scraping off, and US states in
 * us_regions_blocked_for_facebook get it only as full premium when the config allows that.
 */
object FacebookRestrictions {

    @JvmStatic
    fun isUseScraping(): Boolean {
        if (!RemoteConfig.isUseFacebookScrape()) return false
        val region = AppPreferences.regionCode
        if (AppPreferences.countryName.equals("US", ignoreCase = true) && !region.isNullOrBlank()) {
            val blocked = RemoteConfig.getUsRegionsBlockedForFacebook().split(",").map { it.trim() }
            if (blocked.any { it.equals(region, ignoreCase = true) }) {
                return RemoteConfig.isOpenScrapeToUsForPremiumAlways() && PremiumFeatures.isFullPremium()
            }
        }
        return true
    }

    /** Every network but Facebook is supported; Facebook only while scraping is allowed. */
    @JvmStatic
    fun isNetworkSupported(type: SocialNetworkType): Boolean =
        type != SocialNetworkType.FACEBOOK || isUseScraping()
}
