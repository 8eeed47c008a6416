/*
 * Shows or hides the after-call bottom ad area, and loads an ad into it unless the user has full
 * premium. It extends AdViewController: it supplies the placement and a lazily built waterfall,
 * then calls the inherited loadAd overload. That call gets two callbacks, one run when the ad is
 * clicked and one run when the ad view is attached. The attached callback decides whether the
 * container is visible and sets its height from the view that arrived.
 */
package com.dormezo.activities.after_call

import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.Lifecycle
import app.ui.binding.AfterCallBinding
import com.google.android.gms.ads.nativead.NativeAdView
import com.dormezo.ads_new.AdPlacement
import com.dormezo.ads_new.AdViewController
import com.dormezo.ads_new.AdsManager
import com.dormezo.in_app_billing.PremiumFeatures
import com.dormezo.syncmeapp.R
import app.prefs.RemoteConfig
import app.report.CrashReporter
import app.ads.waterfall.WaterfallController

class AdsDelegate(private val rootView: AfterCallBinding) : AdViewController() {
    override val component: AdPlacement
        get() = AdPlacement.AFTER_CALL_BOTTOM

    /**
     * Built on first access, so AdsManager.createWaterfall runs at most once for each delegate
     * instance.
     */
    override val waterfall: WaterfallController? by lazy {
        AdsManager.createWaterfall(component)
    }

    fun loadAd(container: ViewGroup, lifecycle: Lifecycle, onAdViewPressed: () -> Unit) {
        if (PremiumFeatures.isFullPremium()) {
            rootView.adViewContainerWithExtraSpace.visibility = View.GONE
        } else {
            // Records a breadcrumb naming frame 3 of the current thread's stack, a frame in the
            // chain that led to this method.
            CrashReporter.recordError("AdsDelegate loadAd caller:${Thread.currentThread().stackTrace[3]}")
            loadAd(container, lifecycle, {
                CrashReporter.recordError("AdsDelegate loadAd onAdClicked")
                onAdViewPressed()
            }) { nativeAdView ->
                CrashReporter.recordError("AdsDelegate loadAd onViewAttached")
                // The container stays hidden when the attached view is the consent promo, and is
                // shown for any other view.
                rootView.adViewContainerWithExtraSpace.isVisible =
                    nativeAdView.id != R.id.promo_turn_on_consent
                if (rootView.adViewContainerWithExtraSpace.isVisible) {
                    rootView.adViewContainerWithExtraSpace.updateLayoutParams<ViewGroup.LayoutParams> {
                        // A NativeAdView takes its height from the layout selected through
                        // RemoteConfig. Any other view type uses the fixed
                        // after_call_native_ad_height dimension.
                        height = when (nativeAdView) {
                            is NativeAdView -> container.resources.getDimensionPixelSize(
                                RemoteConfig.instance.afterCallNativeAdLayout.containerSizeResId
                            )
                            else -> container.resources.getDimensionPixelSize(R.dimen.after_call_native_ad_height)
                        }
                    }
                }
            }
        }
    }
}
