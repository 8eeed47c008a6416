/*
 * Per-screen rule deciding whether an interstitial ad shows, and on which platform.
 */
package com.dormezo.ads.interstitials.screens

import android.content.Context
import android.content.pm.PackageManager

interface IScreenStrategy {

    @Throws(PackageManager.NameNotFoundException::class)
    fun isNeededToShowAd(context: Context): Boolean

    fun getAdPlatform(): Int
}
