/*
 * Decides when to show an interstitial for a screen and hands the work to one cached handler per
 * screen. showInterstitialIfNeeded checks the lifecycle, premium status, the screen's own
 * conditions and ad consent. It then records the show time and calls the handler. The handler type
 * comes from the platform id of the screen's strategy, mapped through Platform.
 */
package com.dormezo.ads.interstitials

import android.app.Activity
import android.content.Context
import androidx.annotation.UiThread
import androidx.lifecycle.Lifecycle
import com.dormezo.ads.interstitials.ad_networks.admob.AdMobInterstitialHandler
import com.dormezo.ads.interstitials.ad_networks.facebook_audience.FacebookAudienceInterstitialHandler
import com.dormezo.ads.interstitials.screens.IScreenStrategy
import com.dormezo.ads.interstitials.screens.MainScreenAdsStrategy
import com.dormezo.ads.interstitials.screens.SearchScreenAdsStrategy
import com.dormezo.in_app_billing.PremiumFeatures
import com.dormezo.utils.PhoneUtil
import java.util.concurrent.ConcurrentHashMap
import app.prefs.AppPreferences
import app.report.CrashReporter
import com.dormezo.ads.ad_consent.AdConsentUtil
import k5.AdsConfig

object InterstitialAdsManager {
    /**
     * Holds one handler per screen, so a handler's loaded ad and pending requests carry over
     * between calls.
     */
    private val interstitialHandlerMap = ConcurrentHashMap<Screen, BaseInterstitialHandler>()

    @UiThread
    private fun getInterstitialHandler(someContext: Context, screen: Screen): BaseInterstitialHandler? {
        var handler = interstitialHandlerMap[screen]
        if (handler == null) {
            try {
                handler = Platform.getHandlerByPlatformId(screen.strategy.getAdPlatform())
                handler.initIfNeeded(someContext)
                interstitialHandlerMap[screen] = handler
            } catch (e: Exception) {
                handler = null
            }
        }
        return handler
    }

    private fun isInterstitialAdNeedToBeShown(context: Context, screen: Screen): Boolean = try {
        // MAIN also needs its remote-config interstitial placement on. SEARCH has no such
        // condition.
        !PremiumFeatures.hasRemovedAds() && (screen != Screen.MAIN || AdsConfig.isMainAdsEnabled()) && PhoneUtil.isInternetOn(context) && screen.strategy.isNeededToShowAd(context)
    } catch (e: Throwable) {
        // Any error in the checks is reported and counts as no ad.
        CrashReporter.recordException(e)
        false
    }

    @UiThread
    fun showInterstitialIfNeeded(activity: Activity, lifecycle: Lifecycle, screen: Screen, avoidCheckIfNeededToShow: Boolean = false) {
        // An ad is only tried while the screen is at least STARTED. avoidCheckIfNeededToShow skips
        // the per-screen checks but not the premium check.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) && !PremiumFeatures.hasRemovedAds() && (avoidCheckIfNeededToShow || isInterstitialAdNeedToBeShown(activity, screen))) {
            val interstitialHandler = getInterstitialHandler(activity, screen) ?: return
            // As ads_new AdsManager: consent permits ads, or GDPR does not apply.
            if (!(AdConsentUtil.canShowAds(activity) || AdConsentUtil.isGDPR(activity) != true)) return
            // The show time is recorded before the handler runs, even when the handler only queues
            // the show until an ad loads.
            AppPreferences.updateLastInterstitialAdShownTime()
            interstitialHandler.showInterstitial(activity, lifecycle, screen)
        }
    }

    enum class Screen {
        SEARCH, MAIN;

        /**
         * Each access builds a new strategy object.
         */
        val strategy: IScreenStrategy
            get() = when (this) {
                SEARCH -> SearchScreenAdsStrategy()
                MAIN -> MainScreenAdsStrategy()
            }
    }

    enum class Platform(val platformId: Int) {
        ADMOB(1), FACEBOOK(2);

        companion object {
            fun getHandlerByPlatformId(id: Int): BaseInterstitialHandler = values().find { it.platformId == id }.let {
                // An unknown platform id falls back to AdMob. For example, id 2 gives the Facebook
                // handler and id 5 gives AdMob.
                when (it ?: ADMOB) {
                    ADMOB -> AdMobInterstitialHandler()
                    FACEBOOK -> FacebookAudienceInterstitialHandler()
                }
            }
        }
    }
}
