package com.dormezo.ads_new

/**
 * One step of a placement's waterfall, built from the remote waterfall config.
 */
sealed class AdType(open val adUnit: String) {
    val adUnitId: String
        get() = adUnit
}

/** No ad: the step that ends the waterfall at once. */
object DefaultAdType : AdType("")

class NativeAdType(override val adUnit: String) : AdType(adUnit)

class WebAdType(override val adUnit: String) : AdType(adUnit)

class DocumentAdType(override val adUnit: String) : AdType(adUnit)
