package com.dormezo.ads.ad_view

import android.app.Application
import androidx.annotation.UiThread
import androidx.lifecycle.MutableLiveData
import app.report.CrashReporter
import com.dormezo.ads.AdUnitsProvider
import com.dormezo.in_app_billing.PremiumFeatures
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

/**
 * Preloads one AdMob banner per screen and keeps it until a newer one replaces it.
 */
object AdViewManager {

    sealed class AdLoadingState {
        data object Idle : AdLoadingState()
        data object Loading : AdLoadingState()
        class Success(val adView: AdView) : AdLoadingState()
        class Error(val errorCode: Int?) : AdLoadingState()
    }

    private val screenToLiveData = HashMap<AdViewScreen, MutableLiveData<AdLoadingState>>()

    /**
     * Sizes of 0 give a medium rectangle. While a load runs, callers share its live data.
     */
    @UiThread
    fun preloadAdView(context: Application, screen: AdViewScreen, widthDp: Int, heightDp: Int): MutableLiveData<AdLoadingState> {
        val liveData = screenToLiveData.getOrPut(screen) { MutableLiveData<AdLoadingState>(AdLoadingState.Idle) }
        if (liveData.value == AdLoadingState.Loading) return liveData
        // Users exempt from ads get no banner.
        if (PremiumFeatures.hasRemovedAds()) {
            liveData.value = AdLoadingState.Error(null)
            return liveData
        }
        liveData.value = AdLoadingState.Loading
        try {
            val adView = AdView(context)
            adView.adSize = if (widthDp > 0 && heightDp > 0) AdSize(widthDp, heightDp) else AdSize.MEDIUM_RECTANGLE
            adView.adUnitId = AdUnitsProvider.provideAdUnit(screen.adUnitType)
            adView.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    (liveData.value as? AdLoadingState.Success)?.adView?.takeIf { it !== adView }?.destroy()
                    liveData.value = AdLoadingState.Success(adView)
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    CrashReporter.logDebug("AdViewManager failed to load a banner of $screen code:$errorCode")
                    adView.destroy()
                    liveData.value = AdLoadingState.Error(errorCode)
                }
            }
            adView.loadAd(AdRequest.Builder().build())
        } catch (t: Throwable) {
            CrashReporter.recordError("AdViewManager failed to build a banner of $screen", t)
            liveData.value = AdLoadingState.Error(null)
        }
        return liveData
    }
}
