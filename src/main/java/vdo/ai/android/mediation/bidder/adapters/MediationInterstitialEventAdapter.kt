/*
 * Acts as a Google Mobile Ads mediation adapter for interstitials: each loadInterstitialAd request
 * builds an InterstitialEventLoader from the configuration and callback, then starts it, and the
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
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration
import adapter.vdoai.InterstitialEventLoader

class MediationInterstitialEventAdapter : Adapter() {

    private val TAG = "VDO.AI"
    private var interstitialEventLoader: InterstitialEventLoader? = null

    override fun initialize(
        context: Context,
        initializationCompleteCallback: InitializationCompleteCallback,
        list: List<MediationConfiguration>
    ) {
        //for initialising the sdk
    }


    override fun loadInterstitialAd(
        adConfiguration: MediationInterstitialAdConfiguration,
        callback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>
    ) {

        // A new loader is made for each request, replacing the previous reference.
        interstitialEventLoader = InterstitialEventLoader(
            adConfiguration,
            callback
        )
        interstitialEventLoader!!.loadAd()

    }


    override fun getSDKVersionInfo(): VersionInfo {
        val versionString: String = "".toString()
        // Splits on dots and drops trailing empty parts, so "4.5.6." yields three parts.
        val splits: List<String?> = versionString.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }
        // "4.5.6" gives VersionInfo(4, 5, 6); a non-numeric part makes parseInt throw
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
