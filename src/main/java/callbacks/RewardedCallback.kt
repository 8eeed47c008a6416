package callbacks

import adapter.vdoai.common.AdErrorCode

/**
 * Events of one rewarded ad load and show.
 */
abstract class RewardedCallback {
    abstract fun onSuccess()
    abstract fun onError(code: AdErrorCode?)
    abstract fun onAdOpened()
    abstract fun onVideoComplete()
    abstract fun onUserEarnedReward(rewardType: String?, amount: Int)
    abstract fun onAdClosed()
    abstract fun onAdDismissed()
}
