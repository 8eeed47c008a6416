/*
 * Base for banner wrappers. Subclasses build and load the view and report the outcome through
 * onAdLoaded or onAdFailed. These forward it to the one registered listener, and on success they
 * also mark the ad ready and log an analytics event. A listener registered after the outcome gets
 * no callback, so callers can read isAdReady instead.
 */
package com.dormezo.ads

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.dormezo.caller_id.ICEContact
import com.dormezo.utils.analytics.AnalyticsService
import kotlin.jvm.JvmField

abstract class BaseAdViewWrapper(@JvmField protected val screen : AfterCallAdManager.Screen) {
    interface IAdLoadedListener{
        fun onLoaded()
        fun onError()
    }

    /**
     * Set true on the first successful load and never reset; a failure leaves it unchanged.
     */
    var isAdReady = false
        private set

    private var adLoadedListener: IAdLoadedListener? = null

    protected fun onAdLoaded(){
        isAdReady = true
        if (adLoadedListener != null){
            adLoadedListener?.onLoaded()
        }
        AnalyticsService.trackCallerIdEvent(AnalyticsService.AnalyticsCallerIdEvent.AFTER_CALL_ACTIVITY__AD_SHOWN)
    }

    protected fun onAdFailed(){
        if (adLoadedListener != null){
            adLoadedListener?.onError()
        }
    }

    /**
     * Replaces any earlier listener; passing null has the same effect as removeListener.
     */
    fun registerAdLoadedListener(adLoadedListener: IAdLoadedListener?){
        this.adLoadedListener = adLoadedListener
    }

    fun removeListener(){
        adLoadedListener = null
    }

    abstract fun prepareAdView(context: Context, contact: ICEContact?)

    abstract fun addViewToContainer(container : ViewGroup, layoutParams: ViewGroup.LayoutParams? = null): View

    abstract fun destroy()
    abstract fun pause()
    abstract fun resume()
}
