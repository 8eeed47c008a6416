/*
 * Reads the remote admob_waterfalls config and replaces the waterfall settings of each placement
 * it names. start walks the entries and looks each placement up by its remote name. It turns the
 * entry's steps into AdType values with toAdType, which picks a banner size with toAdSize. Steps
 * that give no AdType are dropped, and a placement left with none gets
 * WaterfallSettings.defaultSettings(). Entries with no name, or a name no placement matches, are
 * skipped.
 */
package com.dormezo.ads_new

import app.ads.waterfall.WaterfallSettings
import app.prefs.RemoteConfig
import com.google.android.gms.ads.AdSize
import com.google.gson.annotations.SerializedName

/**
 * Turns the remote waterfall config into each placement's [WaterfallSettings].
 */
class AdSdkInitializer {

    /**
     * Chosen per banner step from the config's provider string.
     */
    enum class AdProvider {
        Google, AppLovin
    }

    /** One placement's entry of the "admob_waterfalls" config. */
    class WaterfallConfig(
            @SerializedName("name") val name: String? = null,
            @SerializedName("waterfall") val waterfall: List<AdConfig>? = null
    )

    /** One step, e.g. {"type":"banner","unit_id":"...","ad_size":"medium_rectangle","is_adaptive":true}. */
    class AdConfig(
            @SerializedName("type") val type: String? = null,
            @SerializedName("unit_id") val unitId: String? = null,
            @SerializedName("ad_size") val adSize: String? = null,
            @SerializedName("is_adaptive") val isAdaptive: Boolean = false,
            @SerializedName("provider") val provider: String? = null
    )

    /** Reads the config again; placements it does not name keep their settings. */
    fun start() {
        /**
         * A missing config, or any exception while reading it, ends the call and every placement
         * keeps its current settings.
         */
        val configs = runCatching { RemoteConfig.admobWaterfalls }.getOrNull() ?: return
        configs.forEach { config ->
            val placement = AdPlacement.findByRemoteName(config.name ?: return@forEach) ?: return@forEach
            // E.g. steps banner, video and native, each with a unit id, give two AdTypes; the
            // unknown video step is dropped.
            val adTypes = config.waterfall.orEmpty().mapNotNullTo(mutableListOf()) { toAdType(it) }
            placement.waterfallSettings = if (adTypes.isEmpty()) WaterfallSettings.defaultSettings() else WaterfallSettings(adTypes)
        }
    }

    /** Null for an unknown type or a step without a unit id. */
    private fun toAdType(config: AdConfig): AdType? {
        if (config.type == "default") return DefaultAdType
        // Checked after the default case, so a default step needs no unit id; an empty or missing
        // id drops any other step.
        val unitId = config.unitId?.takeIf { it.isNotEmpty() } ?: return null
        // A provider that is null or anything other than applovin, in any letter case, gives
        // Google.
        return when (config.type) {
            "banner" -> BannerAdType(
                    adUnit = unitId,
                    adSize = toAdSize(config.adSize),
                    isAdaptive = config.isAdaptive,
                    provider = if (config.provider.equals("applovin", ignoreCase = true)) AdProvider.AppLovin else AdProvider.Google)
            "native" -> NativeAdType(unitId)
            "web" -> WebAdType(unitId)
            "document" -> DocumentAdType(unitId)
            else -> null
        }
    }

    /**
     * An unknown or missing size name falls back to AdSize.BANNER.
     */
    private fun toAdSize(name: String?): AdSize = when (name) {
        "large_banner" -> AdSize.LARGE_BANNER
        "medium_rectangle" -> AdSize.MEDIUM_RECTANGLE
        "full_banner" -> AdSize.FULL_BANNER
        "leaderboard" -> AdSize.LEADERBOARD
        else -> AdSize.BANNER
    }
}
