/*
 * Wraps an AppLovin MAX ad view in the waterfall's AdProxy contract, building the view on the
 * first loadAd and reusing it on later calls. Progress goes out through a BehaviorSubject that
 * starts at Idle, so a new subscriber first gets the latest state. The listener turns MAX
 * callbacks into Loaded, Error or Clicked and ignores display, hide, expand and collapse events.
 * pause and resume stop and start auto refresh, and destroy drops the view so the next loadAd
 * builds a fresh one.
 */
package ads

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.dormezo.ads_new.BannerAdType
import com.dormezo.in_app_billing.PremiumFeatures
import com.google.android.gms.ads.AdSize
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * AppLovin MAX banner (or MREC for the medium rectangle size) of one waterfall step.
 */
class AppLovinBannerWidget(private val adType: BannerAdType, context: Context) : AdWidget(context) {
    private var adView: MaxAdView? = null

    private val stateSubject = BehaviorSubject.createDefault(LoadState.Idle)
    override fun getStates(): Observable<LoadState> = stateSubject

    override fun getAdView(): View? = adView

    override fun isEnabled() = true

    override fun loadAd() {
        // A user who removed ads gets Error before any view exists, so the waterfall moves on
        // without loading anything.
        if (PremiumFeatures.hasRemovedAds()) {
            stateSubject.onNext(LoadState.Error)
            return
        }
        val view = adView ?: run {
            // Only the medium rectangle size loads as an MREC; every other size, adaptive or not,
            // loads as a standard banner.
            val format = if (adType.adSize == AdSize.MEDIUM_RECTANGLE) MaxAdFormat.MREC else MaxAdFormat.BANNER
            MaxAdView(adType.adUnit, format, context).also { view ->
                view.setListener(object : MaxAdViewAdListener {
                    override fun onAdLoaded(ad: MaxAd) = stateSubject.onNext(LoadState.Loaded)
                    override fun onAdLoadFailed(adUnitId: String, error: MaxError) = stateSubject.onNext(LoadState.Error)
                    override fun onAdClicked(ad: MaxAd) = stateSubject.onNext(LoadState.Clicked)
                    override fun onAdDisplayed(ad: MaxAd) = Unit
                    override fun onAdHidden(ad: MaxAd) = Unit
                    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) = Unit
                    override fun onAdExpanded(ad: MaxAd) = Unit
                    override fun onAdCollapsed(ad: MaxAd) = Unit
                })
                // Keeping the view lets repeated loadAd calls reuse it and its listener instead of
                // building a second one.
                adView = view
            }
        }
        // Loading is sent before view.loadAd so subscribers see it ahead of any Loaded or Error
        // from the listener.
        stateSubject.onNext(LoadState.Loading)
        view.loadAd()
    }

    override fun pause() {
        adView?.stopAutoRefresh()
    }

    override fun resume() {
        adView?.startAutoRefresh()
    }

    override fun destroy() {
        // The view is destroyed and detached from its parent, and the null below makes getAdView
        // return null.
        adView?.let {
            it.destroy()
            (it.parent as? ViewGroup)?.removeView(it)
        }
        adView = null
    }
}
