/*
 * Holds the current banner wrapper for the after-call screens. loadAd replaces it with a fresh
 * wrapper for the configured platform and starts that wrapper's load, unless the user removed ads;
 * close drops the reference.
 */
package com.dormezo.ads

import android.content.Context
import androidx.annotation.UiThread
import com.dormezo.caller_id.ICEContact
import app.report.CrashReporter
import com.dormezo.in_app_billing.PremiumFeatures
import k5.AdsConfig

object AfterCallAdManager {
    enum class Screen {
        AFTER_CALL,
        MISSED_CALL,
    }

    var adViewWrapper: BaseAdViewWrapper? = null
        private set

    /** No screen loads an ad once the user removed ads. */
    fun shouldLoadAd(screen: Screen): Boolean = !PremiumFeatures.hasRemovedAds()

    @UiThread
    fun loadAd(context: Context, contact: ICEContact?, screen: Screen){
        if (PremiumFeatures.hasRemovedAds()) return
        CrashReporter.logInfo("AfterCallAdManager: loading banner")
        // An unknown platform code leaves the wrapper null, so nothing loads. The previous wrapper
        // is replaced without destroy being called on it.
        adViewWrapper = AdsWrapperPlatform.getAdWrapper(AdsConfig.afterCallAdPlatform(), screen)
        adViewWrapper?.prepareAdView(context, contact)
    }

    fun close() {
        // Only the reference is cleared; the wrapper's destroy is not called here.
        adViewWrapper = null
    }
}
