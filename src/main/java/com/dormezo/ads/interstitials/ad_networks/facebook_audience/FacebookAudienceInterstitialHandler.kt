/*
 * Loads and shows Facebook Audience Network interstitials, with one ad slot per handler instance.
 * preloadInterstitial starts a load only when there is no usable ad and no load is running.
 * showInterstitial shows a usable ad at once; otherwise it queues a show request and starts a
 * load. On load success the queued requests run again, and on failure they are dropped. A flag
 * shared by all instances makes the SDK initialize once per process.
 */
package com.dormezo.ads.interstitials.ad_networks.facebook_audience

import android.app.Activity
import android.content.Context
import androidx.annotation.UiThread
import androidx.lifecycle.Lifecycle
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.InterstitialAd
import com.dormezo.ads.interstitials.BaseInterstitialHandler
import com.dormezo.ads.interstitials.InterstitialAdsManager
import app.config.constants.ConfigKeys
import java.lang.ref.WeakReference

class FacebookAudienceInterstitialHandler : BaseInterstitialHandler() {
    companion object {
        private const val USE_REAL_AD_UNITS_ON_DEBUG = false
        /**
         * Shared by all instances, so the SDK init check runs once per process.
         */
        private var isInitialized = false
    }

    private var interstitialAd: InterstitialAd? = null
    private var isAdLoading = false
    /**
     * Show requests waiting on the current load; they are run and cleared on success, and cleared
     * without running on error.
     */
    private val pendingRequestsToShowAds = arrayListOf<Runnable>()

    override val platform = InterstitialAdsManager.Platform.FACEBOOK

    @UiThread
    override fun initIfNeeded(someContext: Context) {
        super.initIfNeeded(someContext)
        if (isInitialized) return

        val applicationContext = someContext.applicationContext
        isInitialized = true

        if (!AudienceNetworkAds.isInitialized(applicationContext))
            AudienceNetworkAds
                    .buildInitSettings(applicationContext)
                    .withInitListener { result -> result.message }
                    .initialize()
    }

    @UiThread
    override fun preloadInterstitial(someContext: Context, screen: InterstitialAdsManager.Screen) {
        val applicationContext = someContext.applicationContext
        initIfNeeded(applicationContext)

        // At most one load is in flight. An already loaded, valid ad or a pending load is reused,
        // never replaced.
        if ((interstitialAd?.isAdLoaded != true || interstitialAd?.isAdInvalidated == true) && !isAdLoading) {
            val interstitialAdLocal = InterstitialAd(applicationContext, ConfigKeys.facebookInterstitialPlacementId)
            onAdBeingLoaded(screen)
            interstitialAdLocal.loadAd(
                    interstitialAdLocal.buildLoadAdConfig()
                            .withAdListener(object : InterstitialAdListenerEx() {
                                override fun onAdLoaded(ad: Ad) {
                                    super.onAdLoaded(ad)
                                    this@FacebookAudienceInterstitialHandler.onAdLoaded(screen)
                                    isAdLoading = false

                                    // Each queued request calls showInterstitial again, which now
                                    // finds the ad loaded and shows it if the screen is still
                                    // started.
                                    pendingRequestsToShowAds.forEach { it.run() }
                                    pendingRequestsToShowAds.clear()
                                }

                                override fun onError(ad: Ad, error: AdError?) {
                                    super.onError(ad, error)
                                    onAdFailedToLoad(screen, error?.errorMessage ?: "", error?.errorCode)
                                    isAdLoading = false
                                    pendingRequestsToShowAds.clear()
                                    // Dropping the ad lets the next preload create a fresh one.
                                    interstitialAd = null
                                }
                            })
                            .build()
            )
            isAdLoading = true
            // The ad is stored while it is still loading, so showInterstitial can check isAdLoaded
            // on it.
            interstitialAd = interstitialAdLocal
        }
    }

    @UiThread
    override fun showInterstitial(activity: Activity, lifecycle: Lifecycle, screen: InterstitialAdsManager.Screen) {
        val applicationContext = activity.applicationContext
        initIfNeeded(applicationContext)

        // The lifecycle is held weakly and checked again when the load ends, so a queued request
        // does not keep it alive.
        val lifecycleWeakReference = WeakReference(lifecycle)

        if (interstitialAd?.isAdLoaded == true && interstitialAd?.isAdInvalidated == false) {
            onAdShown(screen)
            interstitialAd?.show()
        } else {
            pendingRequestsToShowAds.add(Runnable {
                val currentLifecycle = lifecycleWeakReference.get()
                if (currentLifecycle != null) {
                    // If the screen is no longer started, or its lifecycle is gone, only the
                    // missed show is logged and the loaded ad is kept for later.
                    if (currentLifecycle.currentState.isAtLeast(Lifecycle.State.STARTED))
                        showInterstitial(activity, currentLifecycle, screen)
                    else
                        onAdLoadedButNotShownBecauseLeftScreen(screen)
                } else
                    onAdLoadedButNotShownBecauseLeftScreen(screen)
            })

            // Does nothing if a load is already running, so repeated calls add several requests to
            // the same load.
            preloadInterstitial(applicationContext, screen)
        }
    }
}
