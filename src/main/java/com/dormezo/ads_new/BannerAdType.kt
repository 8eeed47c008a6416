/*
 * Describes a banner ad unit with its size, adaptive flag and provider. Equality covers all four
 * fields, so equal configurations match in sets and maps.
 */
package com.dormezo.ads_new

import com.google.android.gms.ads.AdSize

class BannerAdType(
    override var adUnit: String,
    val adSize: AdSize,
    val isAdaptive: Boolean,
    val provider: AdSdkInitializer.AdProvider,
) : AdType(adUnit) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BannerAdType) return false

        if (adUnit != other.adUnit) return false
        if (adSize != other.adSize) return false
        if (isAdaptive != other.isAdaptive) return false
        if (provider != other.provider) return false

        return true
    }

    /**
     * Combines the same four fields as equals with multiplier 31, with isAdaptive counting as 1 or
     * 0. Equal instances therefore always hash alike.
     */
    override fun hashCode(): Int {
        var result = adUnit.hashCode()
        result = 31 * result + adSize.hashCode()
        result = 31 * result + (if (isAdaptive) 1 else 0)
        result = 31 * result + provider.hashCode()
        return result
    }

    override fun toString(): String {
        return "BannerAdType(adUnit=$adUnit, adSize=$adSize, isAdaptive=$isAdaptive, provider=$provider)"
    }


}
