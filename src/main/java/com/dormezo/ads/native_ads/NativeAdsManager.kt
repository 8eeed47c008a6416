/*
 * Keeps one native-ad loading pipeline per NativeAdScreen and publishes its progress as
 * AdLoadingState values in a per-screen LiveData. preloadNativeAd creates or reuses the screen's
 * NativeAdWaterfall and checks the current state. It then reuses a fresh cached ad, waits for a
 * load already in flight, or starts a new load that tries the screen's ad units in order until one
 * fills. A newly loaded ad destroys the one it replaces. When an ad gets too old, its wrapper
 * either clears the state or reloads once the given lifecycle is started. The map and waterfall
 * fields have no synchronization, so calls belong on the UI thread; only the consent analytics run
 * on the compute executor.
 */
package com.dormezo.ads.native_ads

import android.app.Application
import android.content.Context
import androidx.annotation.UiThread
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Lifecycle.State.STARTED
import androidx.lifecycle.MutableLiveData
import app.report.CrashReporter
import app.util.runOnStart
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.nativead.forNativeAd
import com.dormezo.ads.TimeOutMutableLiveData
import com.dormezo.ads.ad_consent.AdConsentManager
import com.dormezo.ads.ad_consent.AdConsentUtil
import com.dormezo.syncmecore.concurrency.SyncExecutors
import com.dormezo.utils.analytics.AnalyticsService
import java.lang.ref.WeakReference

object NativeAdsManager {

    /**
     * The work runs on the compute executor so the consent lookups stay off the caller's thread.
     * An event is tracked only when isGDPR returns exactly true, so false and null both skip it.
     * The event name depends on whether the ad is probably personalized, and isSuccessLoadingAd is
     * passed as the success flag.
     */
    internal fun reportSuccessLoading(context:Context,isSuccessLoadingAd:Boolean){
        val reportAdLoading = Runnable {
            if(AdConsentUtil.isGDPR(context) == true){
                if(AdConsentManager.isProbablyPersonalizedAd(context = context)) {
                    AnalyticsService.trackFirebaseAndFlurrySuccessfulEvent("ad_consent__native_ad_with_consent", isSuccessLoadingAd)
                } else {
                    AnalyticsService.trackFirebaseAndFlurrySuccessfulEvent("ad_consent__native_ad_without_consent", isSuccessLoadingAd)
                }
            }
        }

        SyncExecutors.computeExecutor.execute(reportAdLoading)
    }

    /**
     * A waterfall's LiveData starts at Idle, moves to Loading while ad units are tried, and ends
     * at Success or Error; Idle returns only when an unobserved ad ages out.
     */
    sealed class AdLoadingState {
        data object Idle : AdLoadingState()
        data object Loading : AdLoadingState()
        class Success(val ad: NativeAdWrapper) : AdLoadingState()
        /**
         * The error is null when the screen has no ad units, or when building the request for the
         * last ad unit throws.
         */
        class Error(val error: LoadAdError?) : AdLoadingState() {
            override fun toString(): String {
                return "Error(errorMessage='${error?.message}', errorCode=${error?.code})"
            }
        }
    }

    /**
     * Holds a screen's LiveData and its load bookkeeping. startId acts as a generation number:
     * each load remembers the value it started with and stops moving to further ad units once
     * resetToNewWaterfallId has changed it. isLoading is set while a request is outstanding, even
     * when the state still shows an older Success.
     */
    @UiThread
    class NativeAdWaterfall(val liveData: TimeOutMutableLiveData<AdLoadingState>) {
        var startId = 0
            private set
        internal var isLoading = false
        @UiThread
        fun resetToNewWaterfallId() {
            startId++
        }
    }

    /**
     * Entries are created lazily by preloadNativeAd and never removed, so every caller for a
     * screen shares the same LiveData and waterfall.
     */
    private val screenToAdWaterfallMap = HashMap<NativeAdScreen, NativeAdWaterfall>()

    @UiThread
    fun getAdWaterfall(screen: NativeAdScreen): NativeAdWaterfall? {
        return screenToAdWaterfallMap[screen]
    }

    @UiThread
    fun getCachedNativeAdState(screen: NativeAdScreen): MutableLiveData<AdLoadingState>? {
        return screenToAdWaterfallMap[screen]?.liveData
    }

    @UiThread
    fun preloadNativeAd(context: Application, lifecycle: Lifecycle?, screen: NativeAdScreen): MutableLiveData<AdLoadingState> {
        // The lifecycle is held only through a WeakReference, so the ad callbacks do not keep it
        // alive. The cast on null selects the private overload.
        return if (lifecycle != null) preloadNativeAd(context, WeakReference(lifecycle), screen) else preloadNativeAd(context, null as WeakReference<Lifecycle>?, screen)
    }

    @UiThread
    private fun preloadNativeAd(context: Application,
                                lifecycleReference: WeakReference<Lifecycle>?,
                                screen: NativeAdScreen): MutableLiveData<AdLoadingState> {
        var waterfall = screenToAdWaterfallMap[screen]
        if (waterfall == null) {
            waterfall = NativeAdWaterfall(object : TimeOutMutableLiveData<AdLoadingState>(AdLoadingState.Idle) {})
            screenToAdWaterfallMap[screen] = waterfall
        }

        val liveData = waterfall.liveData
        // Captured before any request starts; the failure handler compares it with the live
        // startId to see whether the waterfall was reset during this load.
        val originalWaterfallStartId = waterfall.startId

        val lastLoadingState = liveData.value

        val adUnits = screen.getAdUnits(context)
        if (adUnits.isEmpty()) {
            val errorString = "NativeAdsManager preloadNativeAd no ad units to load for $screen"
            CrashReporter.logWarning(errorString)

            // With no ad units, a cached ad survives only while something observes it; otherwise
            // it is destroyed and the state becomes Error(null).
            if (lastLoadingState !is AdLoadingState.Success) {
                liveData.value = AdLoadingState.Error(null)
            } else {
                if (!liveData.hasObservers()) {
                    lastLoadingState.ad.destroy()
                    liveData.value = AdLoadingState.Error(null)
                }
            }

            return liveData
        }

        // Both checks are needed because a refresh for an observed ad leaves the state at Success
        // while isLoading is true.
        if (lastLoadingState == AdLoadingState.Loading || waterfall.isLoading) {
            CrashReporter.logDebug("NativeAdsManager preloadNativeAd already loading native ad from before, so using it")
            return liveData
        }

        if (lastLoadingState is AdLoadingState.Success) {
            if (!lastLoadingState.ad.shouldGetNewAd()) {
                CrashReporter.logDebug("NativeAdsManager preloadNativeAd native ad was already loaded, so using it")
                return liveData
            }

            // An observed stale ad stays in place and keeps showing until a new ad replaces it, so
            // the state is not set to Loading here.
            if (!liveData.hasObservers()) {
                CrashReporter.logDebug("NativeAdsManager preloadNativeAd getting rid of old ad that has no observer for it")
                lastLoadingState.ad.destroy()
                liveData.value = AdLoadingState.Loading
            }
        }else{
            liveData.value = AdLoadingState.Loading
        }

        // The index is shared by the runnable and its callbacks. Each failure advances it and
        // calls run() again. Example: with three units where the first two fail, the index reaches
        // 2, and a failure there gives canLoadMore false, which ends in Error.
        var adUnitIndex = 0
        val loadAdRunnable = object:Runnable {
            override fun run() {
                val adUnit = adUnits[adUnitIndex]
                waterfall.isLoading = true

                CrashReporter.logDebug("NativeAdsManager preloadNativeAd loading ad for $screen state:${liveData.value} ($adUnitIndex / ${adUnits.size}")

                val adRequestStartTime = System.currentTimeMillis()
                try {
                    AdLoader.Builder(context, adUnit)
                            .forNativeAd { ad: NativeAd ->
                                val adLoadedTime = System.currentTimeMillis()
                                waterfall.isLoading = false
                                reportSuccessLoading(context = context,isSuccessLoadingAd = true)
                                CrashReporter.logDebug("time taken to load native ad:" + (adLoadedTime - adRequestStartTime))

                                // The previously shown ad is destroyed before the new wrapper
                                // takes its place.
                                val currentAdState = liveData.value
                                if (currentAdState is AdLoadingState.Success) {
                                    currentAdState.ad.destroy()
                                }
                                liveData.value = AdLoadingState.Success(object : NativeAdWrapper(ad) {
                                    // If nobody observes the ad, it is dropped and the state goes
                                    // back to Idle. If it is observed, a reload starts now or on
                                    // the next start of the lifecycle.
                                    override fun onAdGotTooOld() {
                                        if (!liveData.hasObservers()) {
                                            val currentAdState = liveData.value
                                            if (currentAdState is AdLoadingState.Success) {
                                                currentAdState.ad.destroy()
                                            }
                                            liveData.value = AdLoadingState.Idle
                                        } else {
                                            // If the lifecycle has been garbage-collected, no
                                            // refresh happens and the old ad remains.
                                            val lifecycle = lifecycleReference?.get()
                                            if (lifecycle != null) {
                                                //------- refresh ad
                                                if (lifecycle.currentState.isAtLeast(STARTED)) {
                                                    preloadNativeAd(context, lifecycleReference, screen)
                                                } else {
                                                    // The reload is deferred through runOnStart until
                                                    // the lifecycle reaches the started state.
                                                    lifecycle.runOnStart(true) {
                                                        preloadNativeAd(context, lifecycleReference, screen)
                                                    }
                                                }
                                            }
                                        }
                                    }
                                })
                            }
                            .withAdListener(object : AdListener() {
                                override fun onAdFailedToLoad(errorCode: Int) {
                                    super.onAdFailedToLoad(errorCode)
                                    waterfall.isLoading = false
                                    val adError = LoadAdError(errorCode)

                                    val time = System.currentTimeMillis() - adRequestStartTime

                                    // Only no-fill failures are reported as unsuccessful loads in
                                    // the consent analytics.
                                    if(adError.code == AdRequest.ERROR_CODE_NO_FILL){
                                        reportSuccessLoading(context = context,isSuccessLoadingAd = false)
                                    }

                                    val currentWaterfallStartId = waterfall.startId
                                    // Another unit is tried only if this was not the last one and
                                    // the waterfall has not been reset. Example: with size 3 and
                                    // index 1 this is true, unless startId changed after the load
                                    // began.
                                    val canLoadMore = adUnitIndex != adUnits.size - 1 && currentWaterfallStartId == originalWaterfallStartId

                                    CrashReporter.logDebug("NativeAdsManager onAdFailedToLoad code:" + adError.code + " - message:" + adError.message + " - domain:" + adError.domain + " time taken:$time" +
                                            " canLoadMore?$canLoadMore adIndex:$adUnitIndex/${adUnits.size} waterfallId:$originalWaterfallStartId->$currentWaterfallStartId")

                                    val adState = liveData.value
                                    // With no usable ad, a failure either ends the waterfall with
                                    // this error or moves on to the next unit.
                                    if (adState == null || adState == AdLoadingState.Idle || adState == AdLoadingState.Loading || adState is AdLoadingState.Error) {
                                        CrashReporter.logDebug("NativeAdsManager onAdFailedToLoad failed to an ad of $screen . adLoadingState:$adState canLoadMore?$canLoadMore ")
                                        if (!canLoadMore) {
                                            liveData.value = AdLoadingState.Error(adError)
                                        } else {
                                            // Loading is not set again when it is already the
                                            // value, so observers do not see a repeated Loading.
                                            if (adState != AdLoadingState.Loading) {
                                                liveData.value = AdLoadingState.Loading
                                            }

                                            //------- load next ad unit
                                            adUnitIndex++
                                            run()
                                        }
                                    } else if (adState is AdLoadingState.Success) {
                                        // A fresh existing ad is kept and the failure is ignored.
                                        // A stale, unobserved ad is destroyed and replaced by
                                        // Error. A stale ad that is observed keeps showing while
                                        // the next unit is tried; on the last unit it stays as it
                                        // is.
                                        val shouldGetNewAd = adState.ad.shouldGetNewAd()
                                        val hasObservers = liveData.hasObservers()
                                        CrashReporter.logDebug("NativeAdsManager onAdFailedToLoad failed to an ad of $screen, we already have an ad. shouldGetNewAd?$shouldGetNewAd hasObservers?$hasObservers canLoadMore?$canLoadMore")
                                        if (shouldGetNewAd) {
                                            if (!hasObservers) {
                                                adState.ad.destroy()
                                                liveData.value = AdLoadingState.Error(adError)
                                            } else {
                                                if (canLoadMore) {
                                                    //------- load next ad unit
                                                    adUnitIndex++
                                                    run()
                                                }
                                            }
                                        }
                                    }
                                }
                            })
                            .withNativeAdOptions(NativeAdOptions.Builder()
                                    .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE)
                                    .setVideoOptions(VideoOptions.Builder()
                                            .setStartMuted(true)
                                            .build())
                                    .build())
                            .build()
                            .loadAd(AdRequest.Builder().build())
                } catch (t: Throwable) {
                    // A synchronous throw while building or starting the request is treated like a
                    // failure, but without the startId check.
                    val adErrorTime = System.currentTimeMillis()
                    // isLoading is cleared only here. On earlier units, run() sets it again
                    // straight away for the next request.
                    if (adUnitIndex == adUnits.size - 1) {
                        CrashReporter.recordError("NativeAdsManager failed to load last ad of $screen right when building it. Time taken:${adErrorTime - adRequestStartTime}", t)
                        liveData.value = AdLoadingState.Error(null)
                        waterfall.isLoading = false
                    } else {
                        CrashReporter.recordError("NativeAdsManager failed to load an ad of $screen right when building it, but continuing to the next. Time taken:${adErrorTime - adRequestStartTime}", t)

                        //------- load next ad unit
                        adUnitIndex++
                        run()
                    }
                }
            }
        }

        // The first request starts synchronously on the caller's thread, so the returned LiveData
        // already holds Loading, or the earlier Success when a stale ad is still observed.
        loadAdRunnable.run()

        return liveData
    }
}
