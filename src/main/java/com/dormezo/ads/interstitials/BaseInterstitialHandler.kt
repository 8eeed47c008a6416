/*
 * Defines the contract that each ad-network interstitial handler implements, plus the analytics
 * helpers that handlers call at each stage of an ad: loading, loaded, failed, shown, or dropped
 * because the user left the screen. Each helper tags its event with the handler's platform and the
 * screen.
 */
package com.dormezo.ads.interstitials

import android.app.Activity
import android.content.Context
import androidx.annotation.UiThread
import androidx.lifecycle.Lifecycle
import com.dormezo.utils.analytics.AnalyticsService

abstract class BaseInterstitialHandler {
    abstract val platform: InterstitialAdsManager.Platform

    /**
     * Does nothing by default. Subclasses that need SDK setup override it, and the manager calls
     * it when it first creates a handler for a screen.
     */
    @UiThread
    open fun initIfNeeded(someContext: Context) = Unit

    @UiThread
    abstract fun showInterstitial(activity: Activity, lifecycle: Lifecycle, screen: InterstitialAdsManager.Screen)

    @UiThread
    abstract fun preloadInterstitial(someContext: Context, screen: InterstitialAdsManager.Screen)

    protected fun onAdBeingLoaded(screen: InterstitialAdsManager.Screen) {
        AnalyticsService.trackAdEvent(AnalyticsService.AdEvent.LOADING_INTERSTITIAL_AD, "$platform - screen:$screen")
    }

    protected fun onAdLoadedButNotShownBecauseLeftScreen(screen: InterstitialAdsManager.Screen) {
        AnalyticsService.trackAdEvent(AnalyticsService.AdEvent.NOT_SHOWING_INTERSTITIAL_AD_BECAUSE_LEFT, "$platform - screen:$screen")
    }

    protected fun onAdLoaded(screen: InterstitialAdsManager.Screen) {
        AnalyticsService.trackAdEvent(AnalyticsService.AdEvent.LOADED_INTERSTITIAL_AD, "$platform - screen:$screen")
    }

    /**
     * A null errorCode is reported as 0, which is also the default.
     */
    protected fun onAdFailedToLoad(screen: InterstitialAdsManager.Screen, errorText: String, errorCode: Int? = 0) {
        AnalyticsService.trackAdEvent(AnalyticsService.AdEvent.FAILED_LOADING_INTERSTITIAL_AD, "$platform - screen:$screen error:$errorText", (errorCode?.toLong() ?: 0L))
    }

    protected fun onAdShown(screen: InterstitialAdsManager.Screen) {
        AnalyticsService.trackAdEvent(AnalyticsService.AdEvent.SHOWING_INTERSTITIAL_AD, "$platform - screen:$screen")
    }
}
