/*
 * Wraps an AdMob AdView in the waterfall's AdProxy contract: the first loadAd builds and
 * configures the view, later calls reuse it and send a new request. A BehaviorSubject starting at
 * Idle carries Loading, then Loaded, Error or Clicked from the listener. pause, resume and destroy
 * forward to the view, and destroy also clears it so the next load starts over.
 */
package ads

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.dormezo.ads_new.BannerAdType
import com.dormezo.in_app_billing.PremiumFeatures
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * AdMob banner of one waterfall step. An adaptive banner takes the screen width.
 */
class GoogleBannerWidget(private val adType: BannerAdType, context: Context) : AdWidget(context) {
    private var adView: AdView? = null

    private val stateSubject = BehaviorSubject.createDefault(LoadState.Idle)
    override fun getStates(): Observable<LoadState> = stateSubject

    override fun getAdView(): View? = adView

    override fun isEnabled() = true

    override fun loadAd() {
        if (PremiumFeatures.hasRemovedAds()) {
            stateSubject.onNext(LoadState.Error)
            return
        }
        val view = adView ?: AdView(context).also { view ->
            view.adSize = if (adType.isAdaptive && adType.adSize == AdSize.BANNER) {
                val metrics = context.resources.displayMetrics
                // The width is the screen width in dp, e.g. 1080 px at density 2.625 gives 411.43,
                // truncated to 411.
                AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, (metrics.widthPixels / metrics.density).toInt())
            } else {
                adType.adSize
            }
            view.adUnitId = adType.adUnit
            view.adListener = object : AdListener() {
                override fun onAdLoaded() = stateSubject.onNext(LoadState.Loaded)
                // The error code is dropped; every load failure becomes the same Error state.
                override fun onAdFailedToLoad(errorCode: Int) = stateSubject.onNext(LoadState.Error)
                override fun onAdClicked() = stateSubject.onNext(LoadState.Clicked)
            }
            adView = view
        }
        // Loading is sent before the request so it reaches subscribers ahead of the listener's
        // result.
        stateSubject.onNext(LoadState.Loading)
        // Each load sends a fresh default AdRequest.
        view.loadAd(AdRequest.Builder().build())
    }

    override fun pause() {
        adView?.pause()
    }

    override fun resume() {
        adView?.resume()
    }

    override fun destroy() {
        adView?.let {
            it.destroy()
            (it.parent as? ViewGroup)?.removeView(it)
        }
        adView = null
    }
}
