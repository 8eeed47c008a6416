/*
 * Hosts a BannerAd inside this FrameLayout and passes its load, failure and impression events to
 * adListener. loadAd checks that a listener and a size are set, builds an AdRequest from the
 * mediation configuration, starts a 10-second countdown, and then builds and loads the banner with
 * this view as its container. The countdown sets timerActive and secondsLeft, which the banner
 * callback reads. A load failure while the countdown runs resets and reloads the banner; a failure
 * after it is mapped to an AdErrorCode and reported. The banner is destroyed when the view is
 * detached from the window.
 */
package galribex.android.mediation.bidder.adview

import android.app.Activity
import android.content.Context
import android.os.CountDownTimer
import android.widget.FrameLayout
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration
import listeners.AdListener
import adapter.vdoai.common.AdErrorCode
import adapter.AdErrorMapper
import adapter.AdRequestFactory
import adapter.AdSize
import kotlin.random.Random
import ads.BannerAd
import callbacks.BannerAdCallback
import errors.AdError
import requests.AdRequest

class BannerAdView(
    context: Context,
    private val serverParameter: String?,
    private val configuration: MediationBannerAdConfiguration?
) :
    FrameLayout(context) {
    private var adView: BannerAd? = null
    private val networkName = "VDO.AI"

    /**
     * Must be set before loadAd, because a null size makes loadAd report BAD_REQUEST.
     */
    var size: AdSize? = null
    private var requestId: Int? = null
    /**
     * While this is null, loadAd returns without doing anything and reports no error.
     */
    var adListener: AdListener? = null
    /**
     * Makes sure onAdLoaded reaches the listener only once per view, even if retries load the
     * banner again.
     */
    private var loaded = false

    private var timerActive = false
    private var secondsLeft: Long = 0
    private var timer: CountDownTimer? = null

    /**
     * Counts down [secondsCount] seconds; while it runs, load failures retry instead of being reported.
     */
    private fun startTimer(secondsCount: Long) {
        val timerDuration: Long = secondsCount * 1000
        // Cancelling the earlier countdown keeps a second loadAd call from leaving an old timer
        // that still changes the shared flags.
        timer?.cancel()
        timer = object : CountDownTimer(timerDuration, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Rounds up to whole seconds: 9400 ms left gives 9400 / 1000 + 1 = 10.
                secondsLeft = millisUntilFinished / 1000 + 1
                timerActive = true
            }

            override fun onFinish() {
                timerActive = false
                secondsLeft = 0
                if (timer != null) timer!!.cancel()
            }
        }
        if (timer != null) {
            timer!!.start()
        }
    }

    private fun destroyAd() {
        adView?.destroy(adView!!)
    }

    fun loadAd() {
        if (adListener == null) {
            return
        }
        if (size == null && adListener != null) {
            adListener!!.onAdFailedToLoad(AdErrorCode.BAD_REQUEST)
            return
        }
        "serverParameter :$serverParameter"
        requestId = Random.nextInt(0, 1000)
        val request: AdRequest =
            AdRequestFactory.create(configuration)

        // The countdown starts before the banner loads, so failures of the first attempt fall
        // inside the retry window. timerActive turns true only on a tick, not here.
        startTimer(10L)
        // This throws if the context is not an Activity or if serverParameter is null.
        adView =
            BannerAd.Builder(context as Activity)
                .setEnvironment("release")
                .setTestMode(false, requestId!!)
                .setContainer(this)
                .setAdUnitId(serverParameter!!)
                .setAdRequest(request)
                .setListener(object : BannerAdCallback {
                    override fun onAdImpression() {
                        // An impression closes the retry window, so a later failure is reported
                        // instead of retried.
                        timerActive = false
                        if (timer != null) timer!!.cancel()
                        if (adListener != null) {
                            adListener!!.onAdImpression()
                        }
                    }

                    override fun onAdClicked() {
                    }

                    override fun onAdOpened() {
                    }

                    override fun onAdClosed() {
                    }

                    override fun onAdLoaded() {
                        if (!loaded) {
                            if (adListener != null) {
                                adListener!!.onAdLoaded()
                            }
                            loaded = true
                        }
                    }

                    override fun onAdFailedToLoad(adError: AdError?) {
                        if (timerActive) {
                            adView?.reset()
                            adView?.load()

                        } else {
                            val adErrorCode: AdErrorCode = AdErrorMapper.fromAdError(adError)
                            // secondsLeft is 0 once the countdown has finished, so the banner is
                            // destroyed then. If an impression cancelled the timer, secondsLeft
                            // keeps its last value and the banner is kept.
                            if (secondsLeft <= 0) {
                                adView?.destroy(adView!!)
                            }
                            if (adListener != null) {
                                adListener!!.onAdFailedToLoad(adErrorCode)
                            }
                        }
                    }

                    // This also forwards onAdLoaded, but without reading or setting loaded.
                    override fun onAdReady() {
                        super.onAdReady()
                        if (adListener != null) {
                            adListener!!.onAdLoaded()
                        }
                    }
                }).build()
        adView!!.load()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        destroyAd()
    }
}
