package com.dormezo.activities.after_call.fragments.horizontal

import android.view.View
import android.view.ViewGroup
import androidx.annotation.UiThread
import androidx.lifecycle.Lifecycle
import com.google.android.gms.ads.nativead.NativeAdView
import com.dormezo.ads_new.c_2 as AdsManager
import com.dormezo.ads_new.g_2 as AdsDelegate
import com.dormezo.ads_new.AdPlacement as AdsComponent
import com.dormezo.in_app_billing.PremiumFeatures
import com.dormezo.syncmeapp.R
import f4.k as AdWaterfall
import f7.j as px
import r6.c_2 as AfterCallConfig
import r6.k as RemoteConfig
import s6.e_2 as AdsLogger
import t6.f_2 as CallViewBinding

class AfterCallHorizontalStyleAdsDelegate(private val rootView: CallViewBinding) : AdsDelegate() {

    @UiThread
    fun loadAd(container: ViewGroup, lifecycle: Lifecycle, onAdViewPressed: () -> Unit) {
        // Premium users get no ad and the container is hidden.
        if (PremiumFeatures.isFullPremium) {
            rootView.d.visibility = View.GONE
        } else {
            //TODO IMPORTANT NATIVE ADS: lower the height of the ad container like the footer
            val adBannerHeight = container.context.px(RemoteConfig.j("adaptive_banner_height_dp")).toInt()
            // The height is applied before loading, so the space is reserved before any ad view
            // attaches.
            rootView.d.let { adContainer ->
                adContainer.layoutParams = adContainer.layoutParams.apply {
                    height = adBannerHeight
                }
            }

            // Logs one frame of the current stack. Adding or removing a call level here changes
            // which caller index 3 names.
            AdsLogger.i("AdsDelegate loadAd caller:" + Thread.currentThread().stackTrace[3])
            super.loadAd(
                    container,
                    lifecycle,
                    {
                        AdsLogger.i("AdsDelegate loadAd onAdClicked")

                        onAdViewPressed()
                    },
                    { adContentView ->
                        AdsLogger.i("AdsDelegate loadAd onViewAttached")
                        rootView.d.apply {
                            // The consent promo view hides the container. Otherwise native ads
                            // take the configured dimension and everything else keeps the remote
                            // banner height.
                            visibility = if (adContentView.id == R.id.promo_turn_on_consent) View.GONE else View.VISIBLE
                            if (visibility == View.VISIBLE) {

                                //TODO IMPORTANT NATIVE ADS: lower the height of the ad container like the footer
                                layoutParams = layoutParams.apply {
                                    height = if (adContentView is NativeAdView)
                                        container.resources.getDimensionPixelSize(AfterCallConfig.c().containerSizeResId)
                                    else
                                        adBannerHeight
                                }
                            }
                        }
                    })
        }
    }

    /**
     * This is the same component key that openAfterCall checks.
     */
    override val component: AdsComponent
        get() = AdsComponent.AFTER_CALL_BOTTOM

    /**
     * Looked up on every access and may be null.
     */
    override val waterfall: AdWaterfall?
        get() = AdsManager.d(component)
}
