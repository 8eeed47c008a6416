/*
 * Routes a mediation rewarded ad request to RewardedEventLoader. loadRewardedAd wraps the rewarded
 * configuration and load callback in a new loader, saves it in a field and invokes loadAd.
 * getSDKVersionInfo reads three dotted numbers and getVersionInfo reads four, and each returns
 * 0.0.0 when parts are missing. initialize is left empty.
 */
package galribex.android.mediation.bidder.adapters

import android.content.Context
import com.google.android.gms.ads.mediation.VersionInfo
import com.google.android.gms.ads.mediation.Adapter
import com.google.android.gms.ads.mediation.InitializationCompleteCallback
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationConfiguration
import com.google.android.gms.ads.mediation.MediationRewardedAd
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration
import adapter.vdoai.RewardedEventLoader

/**
 * [Adapter] to request rewarded ad and pass information to [RewardedEventLoader].
 *
 * @see RewardedEventLoader
 */
class MediationRewardedEventAdapter : Adapter() {

    private val TAG = "ADNET.SDK"
    private var rewardedEventLoader: RewardedEventLoader? = null

    override fun getSDKVersionInfo(): VersionInfo {

        // Trailing empty pieces are removed after the split, so "5.2.1" produces three parts and
        // VersionInfo(5, 2, 1). Anything shorter produces 0.0.0.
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

    override fun loadRewardedAd(
        mediationRewardedAdConfiguration: MediationRewardedAdConfiguration,
        mediationAdLoadCallback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
    ) {
        // A fresh loader is made per request and replaces any earlier one held in this field.
        rewardedEventLoader = RewardedEventLoader(mediationRewardedAdConfiguration, mediationAdLoadCallback)
        rewardedEventLoader!!.loadAd()
    }
}
