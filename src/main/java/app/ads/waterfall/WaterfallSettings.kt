package app.ads.waterfall

import com.dormezo.ads_new.AdType
import com.dormezo.ads_new.DefaultAdType

data class WaterfallSettings(val adTypes: MutableList<AdType>) {

    fun self() = this
    companion object {

        /**
         * Holds a single DefaultAdType, so the waterfall has one step.
         */
        fun defaultSettings() = WaterfallSettings(mutableListOf<AdType>(DefaultAdType))

        /** For users who may not get ads: the single step loads nothing. */
        fun disabled() = defaultSettings()
    }

}
