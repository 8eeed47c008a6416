/*
 * Hands a mediation banner request to BannerEventLoader: loadBannerAd builds a loader from the ad
 * configuration and load callback, stores it in a field and calls its loadAd. Both version methods
 * split a dotted string into VersionInfo and fall back to 0.0.0 when it has too few parts.
 * initialize leaves its arguments untouched.
 */
package galribex.android.mediation.bidder.adapters

import android.content.Context
import androidx.annotation.Keep
import com.google.android.gms.ads.mediation.VersionInfo
import com.google.android.gms.ads.mediation.Adapter
import com.google.android.gms.ads.mediation.InitializationCompleteCallback
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration
import com.google.android.gms.ads.mediation.MediationConfiguration
import adapter.vdoai.BannerEventLoader

/**
 * [Adapter] to request banner ad and pass information to [BannerEventLoader].
 *
 * @see BannerEventLoader
 */
@Keep
class MediationEventAdapter : Adapter() {

    private val TAG = "ADNET.SDK"
    private var bannerEventLoader: BannerEventLoader? = null

    override fun getSDKVersionInfo(): VersionInfo {

        // The string is split on dots and trailing empty pieces are dropped, so "1.2.3" becomes 1,
        // 2 and 3. A part that is not a number makes toInt throw.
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


    override fun loadBannerAd(
        adConfiguration: MediationBannerAdConfiguration,
        callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>
    ) {
        // Each call replaces the stored loader, so only the latest request's loader is kept.
        bannerEventLoader = BannerEventLoader(adConfiguration, callback)
        bannerEventLoader!!.loadAd()
    }
}
