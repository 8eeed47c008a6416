/*
 * Loads a RewardedAd and passes each of its events to listener, keeping the latest reward in
 * rewardAmount and setting isLoaded once an ad loads. load starts a 10-second countdown and then
 * builds and loads the ad. While the countdown runs, a load failure resets and reloads the ad;
 * after it, the failure is mapped to an AdErrorCode and passed to onAdFailed. As a Parcelable, the
 * class writes and reads back only adUnitId, so the listener, the ad and the flags do not survive
 * a parcel round trip. load takes its ad unit from serverParameter, not from adUnitId.
 */
package galribex.android.mediation.bidder.adview

import android.app.Activity
import android.os.CountDownTimer
import android.os.Parcel
import android.os.Parcelable
import listeners.RewardedAdListener
import adapter.vdoai.common.AdErrorCode
import adapter.AdErrorMapper
import ads.RewardedAd
import callbacks.RewardedAdCallback
import errors.AdError

class RewardedAdView(private val adUnitId: String?) : Parcelable {
    /**
     * Reads back the single string that writeToParcel writes.
     */
    constructor(parcel: Parcel) : this(parcel.readString())

    private val networkName = "VDO.AI"
    /**
     * Every callback uses a safe call, so events that arrive while this is null are dropped.
     */
    var listener: RewardedAdListener? = null
    /**
     * Holds the amount from the latest onRewardEarned; it stays 0 until a reward is earned.
     */
    var rewardAmount = 0
    /**
     * Only load replaces this, and each call builds a new ad.
     */
    var rewardedAd: RewardedAd? = null
        private set
    /**
     * Set to true when an ad loads; this class never clears it.
     */
    var isLoaded = false
    private var timerActive = false
    private var secondsLeft: Long = 0
    private var timer: CountDownTimer? = null

    /**
     * Counts down [secondsCount] seconds; while it runs, load failures retry instead of being reported.
     */
    private fun startTimer(secondsCount: Long) {
        val timerDuration: Long = secondsCount * 1000
        timer?.cancel()
        timer = object : CountDownTimer(timerDuration, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // With 9400 ms left this gives 9 + 1 = 10, so partial seconds count as whole ones.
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

    fun load(activity: Activity, serverParameter: String?) {
        "serverParameter :$serverParameter"
        // Calling load again cancels the old countdown and restarts the full 10 seconds before the
        // new ad is built.
        startTimer(10L)
        // This throws if serverParameter is null.
        rewardedAd = RewardedAd.Builder(activity).setEnvironment("release")
            .setAdUnitId(serverParameter!!)
            .setTestMode(false)
            .setListener(object : RewardedAdCallback {
                override fun onAdImpression() {
                    listener?.onAdImpression()
                }

                override fun onAdClicked() {
                    listener?.onAdClicked()
                }

                override fun onAdLoaded() {
                    isLoaded = true
                    listener?.onAdLoaded()
                }

                override fun onAdFailedToLoad(adError: AdError?) {
                    if (timerActive) {
                        rewardedAd?.reset()
                        rewardedAd?.load()

                    } else {
                        // Outside the window the ad is reset and the error is reported, with no
                        // further reload.
                        rewardedAd?.reset()
                        val error: AdErrorCode = AdErrorMapper.fromAdError(adError)
                        listener?.onAdFailed(error)
                    }
                }

                override fun onAdFailedToShow(adError: AdError?) {
                    // A show failure is reported at once, even inside the window: a reload would
                    // not show the ad.
                    rewardedAd?.reset()
                    val error: AdErrorCode = AdErrorMapper.fromAdError(adError)
                    listener?.onAdFailed(error)
                }

                override fun onAdOpened() {
                    listener?.onAdOpened()
                }

                override fun onAdClosed() {
                    listener?.onAdClosed()
                }

                override fun onRewardEarned(amount: Int, type: String) {
                    rewardAmount = amount
                    listener?.onUserEarnedReward(type, amount)
                }
            }).build()
        rewardedAd?.load()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(adUnitId)
    }

    override fun describeContents(): Int {
        // No file descriptors are written, so there are no content flags.
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RewardedAdView> {
        override fun createFromParcel(parcel: Parcel): RewardedAdView {
            return RewardedAdView(parcel)
        }

        override fun newArray(size: Int): Array<RewardedAdView?> {
            return arrayOfNulls(size)
        }
    }
}
