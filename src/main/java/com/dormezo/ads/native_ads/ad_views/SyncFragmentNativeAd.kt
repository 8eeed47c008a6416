/*
 * Fills the sync screen's native ad layout with one loaded ad and shows it in the given container,
 * replacing the container's children. Headline, call-to-action, icon and media views are
 * registered on the ad view and filled from the ad through setTextOrHide and setDrawableOrHide.
 * This layout has no body view, so the ad's body text is not shown. The ad is attached after its
 * views are filled, and adView.destroy() is handed to lifecycle.runOnDestroy.
 */
package com.dormezo.ads.native_ads.ad_views

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.UiThread
import androidx.lifecycle.Lifecycle
import app.ui.binding.FragmentSyncNativeAdBinding
import app.util.runOnDestroy
import app.util.setDrawableOrHide
import app.util.setTextOrHide
import com.google.android.gms.ads.nativead.NativeAd

/**
 * Binds a loaded native ad into the sync screen's ad container.
 */
object SyncFragmentNativeAd {

    @UiThread
    fun addNativeAdToContainer(activity: Activity, lifecycle: Lifecycle, container: ViewGroup, nativeAd: NativeAd) {
        val binding = FragmentSyncNativeAdBinding.inflate(LayoutInflater.from(activity), container, false)
        val adView = binding.nativeAdView

        adView.headlineView = binding.fragmentSync_nativeAd_nativeAd_headlineTextView
        adView.callToActionView = binding.fragmentSync_nativeAd_nativeAd_callToActionButton
        adView.iconView = binding.fragmentSync_nativeAd_nativeAd_iconImageView
        adView.mediaView = binding.fragmentSync_nativeAd_nativeAd_mediaView

        binding.fragmentSync_nativeAd_nativeAd_headlineTextView.setTextOrHide(nativeAd.headline)
        binding.fragmentSync_nativeAd_nativeAd_callToActionButton.setTextOrHide(nativeAd.callToAction)
        binding.fragmentSync_nativeAd_nativeAd_iconImageView.setDrawableOrHide(nativeAd.icon?.drawable)
        binding.fragmentSync_nativeAd_nativeAd_mediaView.mediaContent = nativeAd.mediaContent
        adView.nativeAd = nativeAd

        // Emptying first leaves this layout as the container's only child when the call runs again
        // for the same container.
        container.removeAllViews()
        container.addView(binding.root)
        lifecycle.runOnDestroy { adView.destroy() }
    }
}
