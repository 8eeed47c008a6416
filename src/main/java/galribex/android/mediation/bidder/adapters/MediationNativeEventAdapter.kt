/*
 * Forwards mediation native ad requests to NativeAdMediationAdapter, imported here as
 * NativeEventLoader. loadNativeAd creates a loader from the configuration and callback, keeps it
 * in a field and calls the loader's loadNativeAd. The version methods turn a dotted string into
 * the ads-package VersionInfo and use 0.0.0 when it lacks enough parts. initialize does nothing.
 */
package galribex.android.mediation.bidder.adapters

import android.content.Context
import com.google.android.gms.ads.mediation.Adapter
import com.google.android.gms.ads.mediation.InitializationCompleteCallback
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationConfiguration
import com.google.android.gms.ads.mediation.MediationNativeAdCallback
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper
import com.google.android.gms.ads.VersionInfo
import ads.mediation.nativead.NativeAdMediationAdapter as NativeEventLoader

class MediationNativeEventAdapter : Adapter() {

    /**
     * The log tag is taken from the class's simple name rather than from a fixed string.
     */
    private val tag = MediationNativeEventAdapter::class.java.simpleName
    private var nativeEventLoader: NativeEventLoader? = null

    override fun initialize(
        context: Context,
        initializationCompleteCallback: InitializationCompleteCallback,
        list: List<MediationConfiguration>
    ) {
    }

    override fun loadNativeAd(
        adConfiguration: MediationNativeAdConfiguration,
        callback: MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback>
    ) {
        // Create a new loader for the ad.
        nativeEventLoader = NativeEventLoader(adConfiguration, callback)
        // The field holds only the loader made for the newest request, because each call
        // overwrites it.
        nativeEventLoader!!.loadNativeAd()
    }

    override fun getSDKVersionInfo(): VersionInfo {
        // The string is split on "." and trailing empty pieces are dropped, so "3.1.4" maps to (3,
        // 1, 4). With fewer than three pieces the result is 0.0.0.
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
}
