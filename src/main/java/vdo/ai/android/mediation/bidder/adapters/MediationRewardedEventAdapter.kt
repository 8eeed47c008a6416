/*
 * Acts as a Google Mobile Ads mediation adapter for rewarded ads: each loadRewardedAd request
 * builds a RewardedEventLoader from the configuration and load callback, then starts it, and the
 * loader reports results through that callback. initialize does nothing with its arguments. The
 * two version methods parse a dotted version string into VersionInfo and return 0.0.0 when it has
 * too few parts.
 */
package vdo.ai.android.mediation.bidder.adapters

import android.content.Context
import com.google.android.gms.ads.VersionInfo
import com.google.android.gms.ads.mediation.Adapter
import com.google.android.gms.ads.mediation.InitializationCompleteCallback
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationConfiguration
import com.google.android.gms.ads.mediation.MediationRewardedAd
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration
import adapter.vdoai.RewardedEventLoader

class MediationRewardedEventAdapter : Adapter() {
    private val TAG = "VDO.AI"
    private var rewardedEventLoader: RewardedEventLoader? = null



    override fun initialize(
        context: Context,
        initializationCompleteCallback: InitializationCompleteCallback,
        list: List<MediationConfiguration>
    ) {
        //for initialising the sdk
    }

    override fun loadRewardedAd(
        mediationRewardedAdConfiguration: MediationRewardedAdConfiguration,
        mediationAdLoadCallback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
    ) {

        // A new loader is made for each request, replacing the previous reference.
        rewardedEventLoader = RewardedEventLoader(mediationRewardedAdConfiguration,
            mediationAdLoadCallback)
        rewardedEventLoader!!.loadAd()
    }


    override fun getSDKVersionInfo(): VersionInfo {
        val versionString: String = "".toString()
        // Splits on dots and drops trailing empty parts, so "3.1.0." yields three parts.
        val splits: List<String?> = versionString.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }
        // "3.1.0" gives VersionInfo(3, 1, 0); a non-numeric part makes parseInt throw
        // NumberFormatException.
        if (splits.size >= 3) {
            return VersionInfo(Integer.parseInt(splits[0]), Integer.parseInt(splits[1]), Integer.parseInt(
                splits[2]))
        }
        return VersionInfo(0, 0, 0)
    }

    override fun getVersionInfo(): VersionInfo {
        val versionString: String =  "".toString()
        val splits: List<String?> = versionString.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }
        if (splits.size >= 4) {
            return VersionInfo(
                Integer.parseInt(splits[0]),
                Integer.parseInt(splits[1]),
                (Integer.parseInt(splits[2]) * 100) + Integer.parseInt(
                    splits[3]
                )
            )
        }
        return VersionInfo(0, 0, 0)
    }


}
