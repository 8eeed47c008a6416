/*
 * Loads the bottom ad on the standard after-call screen and sizes its holder view. For fully
 * premium users loadAd only hides the holder and returns. Otherwise it sets the holder height from
 * a remote-config banner height in dp, logs the caller, and passes control to the base class
 * loadAd with two callbacks. When an ad view is attached, the holder is hidden if that view is the
 * consent promotion. If it is not, the holder is resized for native ads or kept at the banner
 * height.
 */
package com.dormezo.activities.after_call.fragments.standard

import android.view.View
import android.view.ViewGroup
import androidx.annotation.UiThread
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.Lifecycle
import com.google.android.gms.ads.nativead.NativeAdView
import com.dormezo.ads_new.AdComponent
import com.dormezo.ads_new.AdsWaterfalls
import com.dormezo.ads_new.BaseAdsDelegate
import com.dormezo.in_app_billing.PremiumFeatures
import com.dormezo.syncmeapp.R
import f4.AdWaterfall
import app.util.dpToPx
import r6.AdSizeConfig
import r6.RemoteConfig
import s6.AdLogger
import t6.AfterCallStandardBinding

class AfterCallStandardStyleAdsDelegate(private val rootView: AfterCallStandardBinding) : BaseAdsDelegate() {
    override fun getComponent(): AdComponent = AdComponent.AFTER_CALL_BOTTOM
    override fun getWaterfall(): AdWaterfall? = AdsWaterfalls.getWaterfall(getComponent())

    @UiThread
    fun loadAd(container: ViewGroup, lifecycle: Lifecycle, onAdViewPressed: () -> Unit) {
        if (PremiumFeatures.isFullPremium()) {
            rootView.adViewContainerWithExtraSpace.visibility = View.GONE
            return
        }

        // The holder height is set before any ad is requested, so the space is already reserved
        // while the ad loads.
        val fixedBannerHeightPx = container.context.let { context ->
            context.dpToPx(RemoteConfig.getFloat("adaptive_banner_height_dp")).toInt()
        }
        rootView.adViewContainerWithExtraSpace.updateLayoutParams<ViewGroup.LayoutParams> {
            height = fixedBannerHeightPx
        }

        // Frame 3 of the current stack trace is logged so that the log line shows who called
        // loadAd.
        AdLogger.i("AdsDelegate loadAd caller:" + Thread.currentThread().stackTrace[3])

        loadAd(
                adContainer = container,
                lifecycle = lifecycle,
                onAdClicked = {
                    AdLogger.i("AdsDelegate loadAd onAdClicked")
                    onAdViewPressed.invoke()
                },
                onViewAttached = { adView ->
                    AdLogger.i("AdsDelegate loadAd onViewAttached")
                    // If the ad is the internal promotion, collapse the container
                    rootView.adViewContainerWithExtraSpace.visibility = if (adView.id == R.id.promo_turn_on_consent) View.GONE else View.VISIBLE

                    if (rootView.adViewContainerWithExtraSpace.isVisible) {
                        rootView.adViewContainerWithExtraSpace.updateLayoutParams {
                            // A native ad takes its height from the dimension resource of the
                            // current size config. Any other ad view keeps the fixed banner height
                            // computed at the start of loadAd.
                            height = if (adView is NativeAdView)
                                container.resources.getDimensionPixelSize(AdSizeConfig.current().containerSizeResId)
                            else
                                fixedBannerHeightPx
                        }
                    }
                }
        )
    }
}
