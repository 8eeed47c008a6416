/*
 * Fills a native ad layout with one loaded ad and shows it in the given container. The ad view is
 * first told which child views are its headline, body, call-to-action, icon and media views. Those
 * views are then filled from the ad through setTextOrHide and setDrawableOrHide, the ad is
 * attached last, and adView.destroy() is handed to lifecycle.runOnDestroy.
 */
package com.dormezo.ads.native_ads.ad_views

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.UiThread
import androidx.lifecycle.Lifecycle
import app.ui.binding.NativeAdBinding
import app.util.runOnDestroy
import app.util.setDrawableOrHide
import app.util.setTextOrHide
import com.google.android.gms.ads.nativead.NativeAd

/**
 * Binds a loaded native ad into the scrape-friends progress dialog's ad container.
 */
object ScrapeFriendsDialogFragmentNativeAd {

    @UiThread
    fun addNativeAdToContainer(activity: Activity, lifecycle: Lifecycle, container: ViewGroup, nativeAd: NativeAd) {
        // Inflated with attachToRoot false, so the root joins the container only after the
        // container is emptied below.
        val binding = NativeAdBinding.inflate(LayoutInflater.from(activity), container, false)
        val adView = binding.nativeAdView

        adView.headlineView = binding.headlineTextView
        adView.bodyView = binding.bodyTextView
        adView.callToActionView = binding.callToActionButton
        adView.iconView = binding.iconImageView
        adView.mediaView = binding.mediaView

        binding.headlineTextView.setTextOrHide(nativeAd.headline)
        binding.bodyTextView.setTextOrHide(nativeAd.body)
        binding.callToActionButton.setTextOrHide(nativeAd.callToAction)
        binding.iconImageView.setDrawableOrHide(nativeAd.icon?.drawable)
        binding.mediaView.mediaContent = nativeAd.mediaContent
        adView.nativeAd = nativeAd

        // Emptying first leaves this layout as the container's only child, even when the call runs
        // again for the same container.
        container.removeAllViews()
        container.addView(binding.root)
        lifecycle.runOnDestroy { adView.destroy() }
    }
}
