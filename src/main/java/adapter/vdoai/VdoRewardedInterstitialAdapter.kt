/*
 * Connects a rewarded interstitial ad view to the mediation SDK through the rewarded interface.
 * loadAd keeps the placement id, passes itself to the view via k, and begins loading via i using
 * the configuration's context cast to Activity. onSuccess stores the event callback returned by
 * the load callback. Opened, closed, video-complete and reward events go through that callback,
 * and are lost if it is still null. showAd requires an Activity context and a true result from h,
 * and then calls l only on the first passing call.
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
import vdo.ai.android.mediation.bidder.adview.RewardedInterstitialAdView

class VdoRewardedInterstitialAdapter(
    private val configuration: MediationRewardedAdConfiguration,
    private val loadCallback: MediationAdLoadCallback<MediationRewardedAd?, MediationRewardedAdCallback?>
) : RewardedCallback(), MediationRewardedAd {

    private val networkName = "VDO.AI"
    private var rewardedInterstitialAdView: RewardedInterstitialAdView? = null
    private var callback: MediationRewardedAdCallback? = null
    private var placementId: String? = null
    private var shown = true
    
    override fun onAdClosed() {
        callback?.onAdClosed()
    }

    override fun onVideoComplete() {
        callback?.onVideoComplete()
    }

    override fun onAdOpened() {
        callback?.onAdOpened()
        callback?.onVideoStart()
    }

    override fun onAdDismissed() {
        // do nothing
    }

    override fun onUserEarnedReward(rewardType: String?, amount: Int) {
        val reward = RewardedInterstitialItem(amount, rewardType)
        callback?.onUserEarnedReward(reward)
    }

    override fun onError(code: AdErrorCode?) {
        // The !! throws NullPointerException on a null code, so no failure reaches the load
        // callback.
        val error = ErrorMapper.toAdError(code!!)
        loadCallback.onFailure(error)
    }

    override fun onSuccess() {
       callback = loadCallback.onSuccess(this)
    }
    
    /**
     * Carries the amount and type passed to onUserEarnedReward. getType throws if the type was
     * null.
     */
    class RewardedInterstitialItem(private val rewardAmount: Int, private val rewardType: String?) : RewardItem {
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

        rewardedInterstitialAdView = RewardedInterstitialAdView(placementId)
        rewardedInterstitialAdView!!.k(this)
        // Throws ClassCastException if the request's context is not an Activity.
        rewardedInterstitialAdView!!.i(configuration.context as Activity, placementId)
    }

    override fun showAd(context: Context) {
        if(context !is Activity) {
            callback?.onAdFailedToShow(ErrorMapper.contextNotActivityError())
            return
        }
        // If loadAd returned on an empty placement id, the view is null and this line throws.
        if (!rewardedInterstitialAdView!!.h()) {
            callback?.onAdFailedToShow(ErrorMapper.notReadyError())
            return
        }
        // Because shown starts true, only the first call that passes both checks reaches l. Later
        // calls report nothing to the callback.
        if (shown) {
            rewardedInterstitialAdView?.l()
            shown = false
        }
    }
}
