/*
 * Loads and shows AdMob interstitials for the search and main screens, holding at most one loaded
 * ad and one load in flight. preloadInterstitial starts a load only when neither an ad nor a load
 * callback is held. showInterstitial shows a held ad at once, clears both fields and preloads the
 * next one. Without a held ad, it queues a show request that runs when the load succeeds. A failed
 * load drops every queued request and clears both fields, so a later preload can retry.
 */
package com.dormezo.ads.interstitials.ad_networks.admob

import android.app.Activity
import android.content.Context
import androidx.annotation.UiThread
import androidx.lifecycle.Lifecycle
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.dormezo.ads.interstitials.BaseInterstitialHandler
import com.dormezo.ads.interstitials.InterstitialAdsManager
import com.dormezo.utils.analytics.AnalyticsService
import java.lang.ref.WeakReference
import com.dormezo.syncmeapp.App
import com.dormezo.syncmeapp.R

class AdMobInterstitialHandler : BaseInterstitialHandler() {
    companion object {
        private const val USE_REAL_AD_UNITS_ON_DEBUG = false
        private const val TEST_UNIT_ID = "ca-app-pub-3940256099942544/1033173712"
    }

    enum class Screen(private val screen: InterstitialAdsManager.Screen, private val adViewUnitId: String) {
        /**
         * Unit ids come from string resources through App.instance when the enum is first used, so
         * the application instance must exist by then.
         */
        SEARCH(InterstitialAdsManager.Screen.SEARCH, App.instance.getString(R.string.ad_mob_search_screen)),
        MAIN(InterstitialAdsManager.Screen.MAIN, App.instance.getString(R.string.ad_mob_main_screen));

        companion object {
            @JvmStatic
            fun getUnitIdForScreen(screen: InterstitialAdsManager.Screen): String? {
                return values().find { it.screen == screen }?.adViewUnitId
            }
        }
    }

    private var interstitialAd: InterstitialAd? = null
    /**
     * Set when a load starts and cleared when the load fails or the ad is shown. Together with
     * interstitialAd, it means preloadInterstitial starts at most one load at a time.
     */
    private var interstitialAdCallback: InterstitialAdLoadCallback? = null
    /**
     * Filled by showInterstitial when no ad is ready, and run in insertion order once a load
     * succeeds.
     */
    private val pendingRequestsToShowAds = ArrayList<Runnable>()

    @UiThread
    override fun preloadInterstitial(someContext: Context, screen: InterstitialAdsManager.Screen) {
        // The application context is used so the load does not reference the caller's activity
        // context.
        val context = someContext.applicationContext
        // Screens without a unit id return here without loading or notifying anything.
        val adUnitId = Screen.getUnitIdForScreen(screen) ?: return
        if (interstitialAd == null && interstitialAdCallback == null) {
            val callback = object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    super.onAdFailedToLoad(loadAdError)
                    this@AdMobInterstitialHandler.onAdFailedToLoad(screen, loadAdError.message, loadAdError.code)
                    AnalyticsService.trackAdEvent(AnalyticsService.AdEvent.FAILED_LOADING_INTERSTITIAL_AD, "Admob - $screen")
                    // Clearing both fields lets the next preloadInterstitial start a fresh load.
                    pendingRequestsToShowAds.clear()
                    interstitialAd = null
                    interstitialAdCallback = null
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    super.onAdLoaded(interstitialAd)
                    this@AdMobInterstitialHandler.interstitialAd = interstitialAd
                    this@AdMobInterstitialHandler.onAdLoaded(screen)
                    // The first queued request that passes its lifecycle check shows this ad,
                    // since showInterstitial takes interstitialAd and clears it.
                    for (pendingRequestsToShowAd in pendingRequestsToShowAds) {
                        pendingRequestsToShowAd.run()
                    }
                    pendingRequestsToShowAds.clear()
                }
            }
            onAdBeingLoaded(screen)
            interstitialAdCallback = callback
            InterstitialAd.load(context, adUnitId, AdRequest.Builder().build(), callback)
        }
    }

    override fun showInterstitial(activity: Activity, lifecycle: Lifecycle, screen: InterstitialAdsManager.Screen) {
        val context = activity.applicationContext
        // Held weakly so a queued request does not keep the lifecycle alive; once collected, the
        // request counts as the user having left the screen.
        val lifecycleRef = WeakReference(lifecycle)
        if (interstitialAd != null) {
            val ad = interstitialAd!!
            interstitialAd = null
            interstitialAdCallback = null
            onAdShown(screen)
            ad.show(activity)
            preloadInterstitial(context, screen)
        } else {
            // Once loaded, show only if the screen is still at least started
            pendingRequestsToShowAds.add {
                val showNow = lifecycleRef.get()
                val isLifecycleValid = showNow != null
                if (isLifecycleValid) {
                    // Passes for STARTED or RESUMED; CREATED, INITIALIZED and DESTROYED report the
                    // ad as loaded but not shown.
                    val isStillValidToShowAd = showNow!!.currentState.isAtLeast(Lifecycle.State.STARTED)
                    if (isStillValidToShowAd) {
                        showInterstitial(activity, showNow, screen)
                    } else {
                        onAdLoadedButNotShownBecauseLeftScreen(screen)
                    }
                } else {
                    onAdLoadedButNotShownBecauseLeftScreen(screen)
                }
            }
            // If a load is already in flight, this call starts nothing and the queued request
            // waits for that load.
            preloadInterstitial(context, screen)
        }
    }

    override val platform = InterstitialAdsManager.Platform.ADMOB
}
