/*
 * Acts as a Google Mobile Ads mediation adapter for native ads: each loadNativeAd request wraps
 * the configuration and callback in a NativeAdMediationAdapter and calls its loadNativeAd, and the
 * wrapper reports the mapped ad through that callback. initialize does nothing with its arguments.
 * The version methods parse a dotted string into VersionInfo and return 0.0.0 when it has too few
 * parts.
 */
package vdo.ai.android.mediation.bidder.adapters

import android.content.Context
import com.google.android.gms.ads.mediation.Adapter
import com.google.android.gms.ads.mediation.InitializationCompleteCallback
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationConfiguration
import com.google.android.gms.ads.mediation.MediationNativeAdCallback
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper
import com.google.android.gms.ads.VersionInfo
import ads.mediation.nativead.NativeAdMediationAdapter

class MediationNativeEventAdapter : Adapter() {
    /**
     * Uses the runtime class's simple name instead of a fixed tag.
     */
    private val TAG = this.javaClass.simpleName
    private var nativeAdMediationAdapter: NativeAdMediationAdapter? = null
    override fun initialize(
        context: Context,
        initializationCompleteCallback: InitializationCompleteCallback,
        list: List<MediationConfiguration>
    ) {
        //for initialising the sdk
    }

    override fun loadNativeAd(adConfiguration: MediationNativeAdConfiguration,
                              callback: MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback>) {
        // A new wrapper is made for each request, replacing the previous reference.
        nativeAdMediationAdapter = NativeAdMediationAdapter(
            adConfiguration,
            callback
        )
        nativeAdMediationAdapter!!.loadNativeAd()
    }

    override fun getSDKVersionInfo(): VersionInfo {
        val versionString: String = "".toString()
        // Splits on dots and drops trailing empty parts, so "2.0.1." yields three parts.
        val splits: List<String?> = versionString.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }
        // "2.0.1" gives VersionInfo(2, 0, 1); a non-numeric part makes parseInt throw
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
