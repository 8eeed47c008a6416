/*
 * Loads an interstitial ad through InterstitialAdManager and reports its outcome to a
 * ResultCallback, retrying failed loads and shows while a 10-second countdown runs. setListener
 * must be called before loadAd. loadAd starts the countdown, then builds the manager with the
 * server parameter as its tag name. The manager's listener reads the running flag, which the
 * countdown clears when it ends, to choose between retrying and reporting a mapped error.
 */
package app.ads2

import android.app.Activity
import android.content.Context
import android.os.CountDownTimer
import ads.dto.VdoAdError
import adapter.vdoai.common.AdErrorCode
import adapter.vdoai.common.ErrorMapper
import ads.listeners.ExtendedAdListener
import ads.rewarded.InterstitialAdManager
import callbacks.ResultCallback

class CountdownAdLoader(
    private val context: Context,
    private val mServerParameter: String?
) {

    private val tag = "VDO.AI"
    private var ad: InterstitialAdManager? = null
    private var listener: ResultCallback? = null
    private var timer: CountDownTimer? = null
    private var remainingSeconds: Long = 0L
    /**
     * True from startCountdown until the timer's onFinish; the failure callbacks retry only while
     * it is true.
     */
    private var running = false

    private fun startCountdown(seconds: Long) {
        running = true
        timer = object : CountDownTimer(seconds * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Rounds up to whole seconds: 9400 ms left gives 9 + 1 = 10.
                remainingSeconds = (millisUntilFinished / 1000) + 1
                running = true
            }

            override fun onFinish() {
                remainingSeconds = 0
                running = false
                timer?.cancel()
            }
        }.start()
    }


    fun loadAd() {

        // Without a callback nothing starts: no countdown and no ad manager.
        if (listener == null) return
        if (mServerParameter == null) {
            listener?.onError(AdErrorCode.BAD_REQUEST)
            return
        }

        // Started before the manager is built, so running is already true if the first load fails.
        startCountdown(10)

        // context must be an Activity; the cast throws ClassCastException otherwise.
        ad = InterstitialAdManager.Builder()
            .withActivity(context as Activity)
            .withEnvironment("release")
            .withMediation(true)
            .withTagName(mServerParameter!!)
            .withListener(object : ExtendedAdListener {
                override fun onAdLoaded() {
                    listener?.onSuccess()
                }

                override fun onAdFailedToLoad(adError: VdoAdError?) {
                    // While the countdown runs, retry instead of reporting the failure
                    if (running) {
                        ad?.retryIfNeeded()
                    } else {
                        // Retries are cancelled before the mapped error goes to the callback, so
                        // the failure is reported after the countdown has ended.
                        ad?.cancelRetry()
                        val mediationError = ErrorMapper.mapError(adError)
                        listener?.onError(mediationError)
                    }

                }

                override fun onAdFailedToShow(adError: VdoAdError?) {
                    if (running) {
                        ad?.retryIfNeeded()
                    } else {
                        ad?.cancelRetry()
                        val mediationError = ErrorMapper.mapError(adError)
                        listener?.onError(mediationError)
                    }

                }

                // Once the ad opens, pending retries are cancelled.
                override fun onAdOpened() {
                    ad?.cancelRetry()
                }

                override fun onAdImpression() {
                    listener?.onUpdate()
                }

                override fun onAdDismissed() {
                    listener?.onStart()
                }
            })
            .build()
    }

    fun setListener(listener: ResultCallback) {
        this.listener = listener
    }

    /**
     * Only forwards onFinish to the callback; the timer and ad manager are left as they are.
     */
    fun close() {
        listener?.onFinish()
    }
}
