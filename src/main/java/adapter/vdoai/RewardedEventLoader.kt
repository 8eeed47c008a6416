/*
 * Bridges a rewarded ad view to the mediation SDK's rewarded contract. loadAd stores the placement
 * id, registers itself with the view through k, and starts the load through i with the
 * configuration's context, which must be an Activity. A successful load stores the event callback
 * the SDK returns, and opened, closed, video-complete and reward events are relayed through it.
 * Any of these events is dropped while that callback is still null. showAd checks the context,
 * then h, and shows at most once.
 */
package adapter.vdoai

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import adapter.vdoai.common.AdErrorCode
import adapter.vdoai.common.ErrorMapper
import callbacks.RewardedCallback
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import adapter.vdoai.CUSTOM_EVENT_SERVER_PARAMETER_FIELD
import com.google.android.gms.ads.mediation.MediationRewardedAd
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration
import com.google.android.gms.ads.rewarded.RewardItem
import vdo.ai.android.mediation.bidder.adview.RewardedAdView

class RewardedEventLoader(
    private val configuration: MediationRewardedAdConfiguration,
    private val loadCallback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
) : RewardedCallback(), MediationRewardedAd {

    private val networkName = "VDO.AI"
    private var rewardedAdView: RewardedAdView? = null
    private var callback: MediationRewardedAdCallback? = null
    private var placementId: String? = null
    private var shown = true

    override fun onAdClosed() {
        callback?.onAdClosed()
    }

    override fun onVideoComplete() {
        callback?.onVideoComplete()
    }

    /**
     * Opening is reported as both ad-opened and video-start, in that order.
     */
    override fun onAdOpened() {
        callback?.onAdOpened()
        callback?.onVideoStart()
    }

    override fun onAdDismissed() {
        // do nothing
    }

    override fun onUserEarnedReward(rewardType: String?, amount: Int) {
        val reward = RewardedItem(amount, rewardType)
        callback?.onUserEarnedReward(reward)
    }

    override fun onError(code: AdErrorCode?) {
        // A null code throws here instead of reporting a load failure.
        val error = ErrorMapper.toAdError(code!!)
        loadCallback.onFailure(error)
    }

    override fun onSuccess() {
        callback = loadCallback.onSuccess(this)
    }

    /**
     * Wraps the values passed to onUserEarnedReward. getType throws if the type was null.
     */
    class RewardedItem(private val rewardAmount: Int, private val rewardType: String?) : RewardItem {
        override fun getAmount(): Int {
            return rewardAmount
        }

        override fun getType(): String {
            return rewardType!!
        }
    }

    fun loadAd() {
        placementId = configuration.serverParameters.getString(CUSTOM_EVENT_SERVER_PARAMETER_FIELD)
        if (TextUtils.isEmpty(placementId)) {
            loadCallback.onFailure(ErrorMapper.missingParameterError())
            return
        }

        rewardedAdView = RewardedAdView(placementId)
        rewardedAdView!!.k(this)
        // The cast throws ClassCastException when the ad was requested with a non-Activity
        // context.
        rewardedAdView!!.i(configuration.context as Activity, placementId)
    }

    override fun showAd(context: Context) {
        if(context !is Activity) {
            callback?.onAdFailedToShow(ErrorMapper.contextNotActivityError())
            return
        }

        // Throws NullPointerException when loadAd stopped on a missing placement id, since no view
        // was created.
        if (!rewardedAdView!!.h()) {
            callback?.onAdFailedToShow(ErrorMapper.notReadyError())
            return
        }
        if (shown) {
            rewardedAdView?.l()
            shown = false
        }
    }
}
