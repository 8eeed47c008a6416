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
    }

}
