/*
 * A process-wide registry keeps at most one WaterfallController per placement and creates, pauses,
 * resumes and releases them. createWaterfall returns null for premium users and reuses a cached
 * controller unless forced. Otherwise it builds a controller from the placement's settings, or
 * from disabled settings when consent does not allow ads. initialize stores the context and starts
 * the initializer and the Google and AppLovin SDKs. The pause, resume and destroy methods act on
 * the passed controller, or on the stored one when null is passed.
 */
package com.dormezo.ads_new

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import app.ads.waterfall.WaterfallController
import app.ads.waterfall.WaterfallSettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.google.android.gms.ads.MobileAds
import com.dormezo.ads.ad_consent.AdConsentUtil
import com.dormezo.in_app_billing.PremiumFeatures
import java.util.concurrent.ConcurrentHashMap

@SuppressLint("StaticFieldLeak")
object AdsManager {

    /**
     * Set by initialize; until then the application context, so placements work before it.
     */
    private var context: Context = com.dormezo.syncmeapp.App.getAppContext()
    /**
     * Keyed by placement, so a later createWaterfall call returns the same controller.
     * ConcurrentHashMap allows access from several threads.
     */
    private val waterfalls = ConcurrentHashMap<AdPlacement, WaterfallController>()
    private val initializer = AdSdkInitializer()
    /**
     * Returned unchanged by getWaterfallConfig. It is a JSON list with one placement,
     * after_call_bottom, and its six banner entries.
     */
    private val waterfallConfig: String = "[{\"name\":\"after_call_bottom\",\"waterfall\":[{\"type\":\"banner\",\"unit_id\":\"YOUR_AD_UNIT_ID_1\",\"ad_size\":\"medium_rectangle\",\"is_adaptive\":true},{\"type\":\"banner\",\"unit_id\":\"YOUR_AD_UNIT_ID_2\",\"ad_size\":\"medium_rectangle\",\"is_adaptive\":true},{\"type\":\"banner\",\"unit_id\":\"YOUR_AD_UNIT_ID_3\",\"ad_size\":\"medium_rectangle\",\"is_adaptive\":true},{\"type\":\"banner\",\"unit_id\":\"YOUR_AD_UNIT_ID_4\",\"ad_size\":\"medium_rectangle\",\"is_adaptive\":true},{\"type\":\"banner\",\"unit_id\":\"YOUR_AD_UNIT_ID_5\",\"ad_size\":\"medium_rectangle\",\"is_adaptive\":true},{\"type\":\"banner\",\"unit_id\":\"YOUR_AD_UNIT_ID_6\",\"ad_size\":\"medium_rectangle\",\"is_adaptive\":true}]}]"

    /**
     * Ads are allowed when consent permits them or the user is not under GDPR. For example,
     * canShowAds false with isGDPR null gives !false, which is true.
     */
    private val areAdsAllowed
        get() = AdConsentUtil.canShowAds(context) || !(AdConsentUtil.isGDPR(context) ?: false)

    fun createWaterfall(component: AdPlacement, isForceReplacement: Boolean = false): WaterfallController? {
        // Premium users get null, and nothing is created or cached.
        if (PremiumFeatures.hasRemovedAds()) return null
        // The cached controller is returned as is. It only restarts loading when ads are allowed.
        // A forced call skips the cache and overwrites the map entry.
        if (!isForceReplacement) findWaterfall(component)?.let {
            if (areAdsAllowed) it.startLoading()
            return it
        }

        val waterfall = if (!areAdsAllowed) {
            // Ads are not allowed for this user: use the fallback settings
            WaterfallController(WaterfallSettings.disabled(), context)
        } else {
            // A placement without settings yields null and leaves the map unchanged.
            WaterfallController(component.waterfallSettings ?: return null, context)
        }
        // Replaces any controller already stored for this placement.
        waterfalls[component] = waterfall
        return waterfall
    }

    private fun onSdkConfigured(configuration: AppLovinSdkConfiguration) {
    }

    fun destroyWaterfall(
        component: AdPlacement,
        waterfall: WaterfallController?
    ) {
        // With null, the controller stored for component is removed and released, if one exists.
        if (waterfall == null) {
            waterfalls.remove(component)?.releaseProxies()
        } else {
            // The map entry is removed only when the passed controller equals the stored one.
            // Otherwise only the passed controller is released, and the stored entry stays.
            if (waterfalls[component] == waterfall) {
                waterfalls.remove(component)?.releaseProxies()
            } else {
                waterfall.releaseProxies()
            }
        }
    }

    fun getWaterfallConfig(): String = waterfallConfig

    @SuppressLint("CheckResult")
    fun initialize(context: Context) {
        // Waterfalls created after this call are built with this context.
        this.context = context
        initializer.start()
        // SDK startup failures are logged, so initialize still returns normally.
        try {
            MobileAds.initialize(context)
            AppLovinSdk.getInstance(context).mediationProvider = "max"
            AppLovinSdk.getInstance(context).initializeSdk { configuration -> onSdkConfigured(configuration) }
        } catch (ex: Exception) {
            Log.e("appAds", ex.stackTraceToString())
        }
    }

    private fun findWaterfall(component: AdPlacement): WaterfallController? =
        if (waterfalls.containsKey(component)) waterfalls[component] else null

    fun pauseWaterfall(
        component: AdPlacement,
        waterfall: WaterfallController?
    ) {
        // Same selection rule as destroyWaterfall, but it pauses and never removes.
        if (waterfall == null) {
            waterfalls[component]?.pause()
        } else {
            if (waterfalls[component] == waterfall) {
                waterfalls[component]?.pause()
            } else {
                waterfall.pause()
            }
        }
    }

    fun resumeWaterfall(
        component: AdPlacement,
        waterfall: WaterfallController?
    ) {
        // Same selection rule as pauseWaterfall, resuming instead.
        if (waterfall == null) {
            waterfalls[component]?.resume()
        } else {
            if (waterfalls[component] == waterfall) {
                waterfalls[component]?.resume()
            } else {
                waterfall.resume()
            }
        }
    }

    /**
     * Only restarts the initializer. Stored controllers are kept.
     */
    fun reset() {
        initializer.start()
    }
}
