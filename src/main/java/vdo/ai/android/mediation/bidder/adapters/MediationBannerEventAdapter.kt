/*
 * Acts as a Google Mobile Ads mediation adapter for banners: each loadBannerAd request creates a
 * BannerEventLoader from the configuration and callback, then starts it, and the loader reports
 * results through that callback. initialize does nothing with its arguments. The two version
 * methods parse a dotted version string and return 0.0.0 when it has too few parts.
 */
package vdo.ai.android.mediation.bidder.adapters

import android.content.Context
import androidx.annotation.Keep
import com.google.android.gms.ads.VersionInfo
import com.google.android.gms.ads.mediation.Adapter
import com.google.android.gms.ads.mediation.InitializationCompleteCallback
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration
import com.google.android.gms.ads.mediation.MediationConfiguration
import adapter.vdoai.BannerEventLoader

/**
 * Keeps code shrinking from removing or renaming the class.
 */
@Keep
class MediationBannerEventAdapter : Adapter() {
    private val TAG = "VDO.AI"
    private var bannerEventLoader: BannerEventLoader? = null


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

        // A new loader is made for each request, replacing the previous reference.
        bannerEventLoader =
            BannerEventLoader(adConfiguration, callback)
        bannerEventLoader!!.loadAd()
    }


    override fun getSDKVersionInfo(): VersionInfo {
        val versionString: String = "".toString()
        // Splits on dots and drops trailing empty parts, so "1.2.3." yields three parts.
        val splits: List<String?> = versionString.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }
        // "1.2.3" gives VersionInfo(1, 2, 3); a non-numeric part makes parseInt throw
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
            // Versions stay distinct only while the fourth part is below 100.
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
