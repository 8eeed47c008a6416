/*
 * Passes a mediation interstitial request to InterstitialEventLoader: loadInterstitialAd
 * constructs a loader from the configuration and load callback, keeps it in a field, then starts
 * it with loadAd. getSDKVersionInfo and getVersionInfo both parse a dot-separated string into
 * VersionInfo and return 0.0.0 when too few parts are present. initialize has an empty body.
 */
package galribex.android.mediation.bidder.adapters

import android.content.Context
import com.google.android.gms.ads.mediation.VersionInfo
import com.google.android.gms.ads.mediation.Adapter
import com.google.android.gms.ads.mediation.InitializationCompleteCallback
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationConfiguration
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration
import adapter.vdoai.InterstitialEventLoader

/**
 * [Adapter] to request interstitial ad and pass information to [InterstitialEventLoader].
 *
 * @see InterstitialEventLoader
 */
class MediationInterstitialEventAdapter : Adapter() {

    private val TAG = "ADNET.SDK"
    private var interstitialEventLoader: InterstitialEventLoader? = null

    override fun getSDKVersionInfo(): VersionInfo {

        // Three numeric parts are required here, so "2.10.4" yields VersionInfo(2, 10, 4). Fewer
        // parts fall through to 0.0.0, and a non-numeric part makes toInt throw.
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

    override fun loadInterstitialAd(
        adConfiguration: MediationInterstitialAdConfiguration,
        callback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>
    ) {
        // The loader is built before loadAd runs, and a later request overwrites this reference.
        interstitialEventLoader = InterstitialEventLoader(adConfiguration, callback)
        interstitialEventLoader!!.loadAd()
    }
}
