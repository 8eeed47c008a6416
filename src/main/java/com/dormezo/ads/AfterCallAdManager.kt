package com.dormezo.ads

import android.content.Context
import androidx.annotation.UiThread
import com.dormezo.caller_id.ICEContact
import m2.a_2

object AfterCallAdManager {
    enum class Screen {
        AFTER_CALL,
    }

    var adViewWrapper: BaseAdViewWrapper? = null
        private set

    @UiThread
    fun loadAd(context: Context, contact: ICEContact?, screen: Screen){
        val loadingBanner = a_2.LOADING_BANNER
        // Replaces any earlier wrapper. An unknown platform id leaves it null, so prepareAdView is
        // skipped.
        adViewWrapper = AdsWrapperPlatform.getAdWrapper(n4.a_2.a.d(), screen)
        adViewWrapper?.prepareAdView(context, contact)
    }

    /**
     * Only drops the reference. The ad view is not destroyed here.
     */
    fun close() {
        adViewWrapper = null
    }
}
