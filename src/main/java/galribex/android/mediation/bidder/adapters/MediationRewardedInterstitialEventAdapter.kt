/*
 * Sends mediation rewarded interstitial requests to VdoRewardedInterstitialAdapter, aliased as
 * RewardedInterstitialEventLoader. loadRewardedInterstitialAd creates that loader from the
 * rewarded configuration and callback, holds it in a field and calls loadAd. The version methods
 * parse a dotted string into VersionInfo with a 0.0.0 fallback for short input, and initialize
 * ignores its arguments.
 */
package galribex.android.mediation.bidder.adapters

import android.content.Context
import com.google.android.gms.ads.VersionInfo
import com.google.android.gms.ads.mediation.Adapter
import com.google.android.gms.ads.mediation.InitializationCompleteCallback
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationConfiguration
import com.google.android.gms.ads.mediation.MediationRewardedAd
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration
import adapter.vdoai.VdoRewardedInterstitialAdapter as RewardedInterstitialEventLoader

class MediationRewardedInterstitialEventAdapter : Adapter() {

    private val TAG = "ADNET.SDK"
    private var rewardedInterstitialEventLoader: RewardedInterstitialEventLoader? = null

    override fun getSDKVersionInfo(): VersionInfo {

        // The split on dots drops trailing empty pieces first, so "7.0.2" maps to (7, 0, 2).
        // Non-numeric parts would throw from toInt.
        val versionString = "".split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        return if (versionString.size >= 3) {
            val major = versionString[0].toInt()
            val minor = versionString[1].toInt()
            val micro = versionString[2].toInt()
            VersionInfo(major, minor, micro)
        } else {
            VersionInfo(0, 0, 0)
        }
    }

    override fun getVersionInfo(): VersionInfo {

        val versionString = "".split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        return if (versionString.size >= 4) {
            val major = versionString[0].toInt()
            val minor = versionString[1].toInt()
            val micro = (versionString[2].toInt() * 100) + versionString[3].toInt()
            VersionInfo(major, minor, micro)
        } else {
            VersionInfo(0, 0, 0)
        }
    }

    override fun initialize(
        context: Context,
        initializationCompleteCallback: InitializationCompleteCallback,
        list: List<MediationConfiguration>
    ) {
    }

    override fun loadRewardedInterstitialAd(
        mediationRewardedAdConfiguration: MediationRewardedAdConfiguration,
        mediationAdLoadCallback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
    ) {

        // Constructing the loader and storing it precedes loadAd, and any loader from an earlier
        // request is replaced.
        rewardedInterstitialEventLoader = RewardedInterstitialEventLoader(
            mediationRewardedAdConfiguration, mediationAdLoadCallback
        )
        rewardedInterstitialEventLoader!!.loadAd()
    }
}
