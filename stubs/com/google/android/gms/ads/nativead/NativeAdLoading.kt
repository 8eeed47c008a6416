// Stand-in for AdLoader.Builder.forNativeAd of play-services-ads' newer API (not in the served 19.0.1).
package com.google.android.gms.ads.nativead

import com.google.android.gms.ads.AdLoader

/**
 * The served SDK delivers no ads of this format, so nothing is registered: the request ends in
 * the builder's AdListener failure callback.
 */
@Suppress("UNUSED_PARAMETER")
fun AdLoader.Builder.forNativeAd(listener: NativeAd.OnNativeAdLoadedListener): AdLoader.Builder = this
