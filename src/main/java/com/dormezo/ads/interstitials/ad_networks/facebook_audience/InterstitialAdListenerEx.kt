/*
 * Implements every InterstitialAdListener callback as a no-op, so the Facebook handler only has to
 * override onAdLoaded and onError.
 */
package com.dormezo.ads.interstitials.ad_networks.facebook_audience

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAdListener

open class InterstitialAdListenerEx : InterstitialAdListener {
    override fun onAdClicked(ad: Ad) = Unit

    override fun onLoggingImpression(ad: Ad) = Unit

    override fun onInterstitialDismissed(ad: Ad) = Unit

    override fun onAdLoaded(ad: Ad) = Unit

    override fun onInterstitialDisplayed(ad: Ad) = Unit

    override fun onError(ad: Ad, error: AdError?) = Unit
}
