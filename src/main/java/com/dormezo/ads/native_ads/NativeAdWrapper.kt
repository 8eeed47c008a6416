/*
 * Holds one loaded native ad and ages it out on the main thread. A handler fires onAdGotTooOld 60
 * minutes after creation, or 60 seconds after first use if that comes earlier, and shouldGetNewAd
 * reports the same expiry when polled. destroy releases the ad and cancels the timer, and it also
 * runs when a using lifecycle ends.
 */
package com.dormezo.ads.native_ads

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.annotation.UiThread
import androidx.lifecycle.Lifecycle
import app.util.runOnDestroy
import com.google.android.gms.ads.nativead.NativeAd
import java.util.concurrent.TimeUnit

abstract class NativeAdWrapper(private var ad: NativeAd?) {
    abstract fun onAdGotTooOld()

    @Volatile var isDestroyed: Boolean = false
        private set

    private var timeStampOfFirstTimeBeingUsed: Long? = null
    private val handler = Handler(Looper.getMainLooper())
    private val timeCreated = SystemClock.elapsedRealtime()
    /**
     * Both postings share this runnable, so removing its callbacks on the first run cancels the
     * other pending one and onAdGotTooOld fires only once.
     */
    private val onAdGotTooOldRunnable = object : Runnable {
        override fun run() {
            handler.removeCallbacks(this)
            onAdGotTooOld()
        }
    }

    init {
        handler.postDelayed(onAdGotTooOldRunnable, MAX_INVALIDATION_TIME_SINCE_AD_CREATED_IN_MS)
    }

    protected fun finalize() {
        destroy()
    }

    @UiThread
    fun destroy() {
        // Repeat calls return here, since destroy can be reached from finalize and from every
        // lifecycle registered in getAd.
        if (isDestroyed) return

        isDestroyed = true
        handler.removeCallbacks(onAdGotTooOldRunnable)
        ad?.destroy()
        ad = null
    }

    @UiThread
    fun getAd(lifecycle: Lifecycle?, usedToStartUsingTheAd: Boolean): NativeAd? {
        if (isDestroyed) {
            return null
        }

        if (usedToStartUsingTheAd) {
            // Only the first use starts the 60-second timer; later uses still register a destroy
            // hook on their own lifecycle.
            if (timeStampOfFirstTimeBeingUsed == null) {
                timeStampOfFirstTimeBeingUsed = SystemClock.elapsedRealtime()
                handler.postDelayed(onAdGotTooOldRunnable, INVALIDATION_TIME_SINCE_AD_FIRST_USED_IN_MS)
            }
            lifecycle?.runOnDestroy {
                destroy()
            }
        }

        return ad
    }

    @UiThread
    fun shouldGetNewAd(): Boolean {
        if (isDestroyed) {
            return true
        }

        val currentTime = SystemClock.elapsedRealtime()
        // Expired when either window has passed. For example, an ad created at 0 and first used at
        // 10 min is reported expired at 11 min.
        return ((currentTime > timeCreated && currentTime - timeCreated >= MAX_INVALIDATION_TIME_SINCE_AD_CREATED_IN_MS) || timeStampOfFirstTimeBeingUsed?.let {
            currentTime > it && currentTime - it >= INVALIDATION_TIME_SINCE_AD_FIRST_USED_IN_MS
        } == true)
    }

    companion object {
        private val INVALIDATION_TIME_SINCE_AD_FIRST_USED_IN_MS = TimeUnit.SECONDS.toMillis(60)
        val MAX_INVALIDATION_TIME_SINCE_AD_CREATED_IN_MS = TimeUnit.MINUTES.toMillis(60)
    }
}
