/*
 * Builds one AdMob banner for the after-call screens and turns AdMob's load callbacks into the
 * base class's loaded and failed notifications. prepareAdView must run first, because it
 * initializes the SDK, creates the AdView, sizes it, picks the unit id and starts the load.
 * addViewToContainer, destroy, pause and resume all dereference that view with !! and throw if it
 * was never created.
 */
package com.dormezo.ads

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.dormezo.caller_id.ICEContact
import app.config.constants.ConfigKeys

class AdMobWrapper(screen : AfterCallAdManager.Screen) : BaseAdViewWrapper(screen){
    companion object {
        private const val TEST_UNIT_ID = "ca-app-pub-3940256099942544/6300978111"
    }

    private enum class Screen(private val mScreen : AfterCallAdManager.Screen, private val mUnitId : String) {
        AFTER_CALL(AfterCallAdManager.Screen.AFTER_CALL, ConfigKeys.callEndedBanner1AdUnit),
        MISSED_CALL(AfterCallAdManager.Screen.MISSED_CALL, ConfigKeys.callEndedBanner1AdUnit);

        companion object {
            fun getUnitIdForScreen(screen : AfterCallAdManager.Screen): String? = values().find { it.mScreen == screen }?.mUnitId
        }
    }

    private var adView : AdView? = null
    private val adListener: AdListener = object : AdListener() {
        override fun onAdFailedToLoad(errorCode: Int) {
            super.onAdFailedToLoad(errorCode)
            onAdFailed()
        }

        override fun onAdLoaded() {
            this@AdMobWrapper.onAdLoaded()
        }
    }

    override fun addViewToContainer(container: ViewGroup, layoutParams: ViewGroup.LayoutParams?): View {
        // With layout params the view is added using them, otherwise with the container's
        // defaults.
        layoutParams?.let {container.addView(adView,it)} ?: container.addView(adView)
        return adView!!
    }

    override fun prepareAdView(context: Context, contact: ICEContact?) {
        AdsSafeInitializer.init(context)
        MobileAds.initialize(context)
        adView = AdView(context)
        // Width is converted from pixels to dp and truncated, e.g. 1080 px at density 2.75 gives
        // 392.7, passed as 392.
        adView!!.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, (context.resources.displayMetrics.widthPixels / context.resources.displayMetrics.density).toInt()))
        adView!!.visibility = View.VISIBLE
        adView!!.adUnitId = Screen.getUnitIdForScreen(screen)!!

        val request: AdRequest.Builder = AdRequest.Builder()
        // Each contact hint becomes a request keyword; a null contact or null or empty hints sends
        // a request without keywords.
        if (contact != null && contact.hints?.isNotEmpty() == true){
            for (hint in contact.hints){
                request.addKeyword(hint)
            }
        }
        val adRequest = request.build()
        adView!!.adListener = adListener
        try {
            adView!!.loadAd(adRequest)
        }catch (e: Exception){
            onAdFailed()
        }
    }

    override fun destroy() {
        adView!!.destroy()
    }

    override fun pause() {
        adView!!.pause()
    }

    override fun resume() {
        adView!!.resume()
    }
}
