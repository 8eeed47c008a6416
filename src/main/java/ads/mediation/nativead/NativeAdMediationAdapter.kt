/*
 * Adapts a mediation network's native-ad request to an ad manager. loadNativeAd reads the
 * "parameter" server value and reports a missing-parameter failure if it is absent. Otherwise it
 * registers this adapter as its own error reporter and passes the value to buildAd. buildAd turns
 * the requested media aspect ratio into the manager's own enum and builds a NativeAdManager that
 * sends its events back here. Errors raised through reportError are mapped and passed to the
 * mediation load callback's onFailure, while the ad-event overrides do nothing.
 */
package ads.mediation.nativead

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationNativeAdCallback
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper
import com.google.android.gms.ads.nativead.NativeAdOptions
import callbacks.ErrorReporter
import ads.dto.VdoAdError
import adapter.vdoai.common.AdErrorCode
import adapter.vdoai.common.ErrorMapper
import ads.listeners.AdEventListener
import ads.rewarded.NativeAdManager
import ads.util.AdAspectRatio
import vdo.ai.android.mediation.bidder.nativead.MediationNativeAdView

class NativeAdMediationAdapter(private val mediationNativeAdConfiguration: MediationNativeAdConfiguration,
                               private val mediationAdLoadCallback: MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback>)
    : ErrorReporter(), AdEventListener {

    /**
     * Reporter set by setListener; buildAd will not build anything while this is null, so
     * setListener must run first.
     */
    private var listener: ErrorReporter? = null

    override fun onAdClicked() {
    }

    override fun onAdClosed() {
    }

    override fun onAdFailedToLoad(adError: VdoAdError?) {
    }

    override fun onAdImpression() {
    }

    override fun onAdLoaded() {
    }

    override fun onAdOpened() {
    }

    /**
     * Turns an internal error code into the mediation SDK's error object and fails the whole load
     * through the callback.
     */
    override fun reportError(errorCode: AdErrorCode) {
        mediationAdLoadCallback.onFailure(ErrorMapper.toAdError(errorCode))
    }

    private val logTag = NativeAdMediationAdapter::class.java.simpleName

    /**
     * Holds the most recently built manager; each buildAd call replaces it.
     */
    private var adLoader: NativeAdManager? = null

    /**
     * Maps each of the five SDK constants to the matching enum value, and sends any other integer
     * to ANY; for example, UNKNOWN stays UNKNOWN rather than falling back to ANY.
     */
    private fun toAspectRatio(options: NativeAdOptions): AdAspectRatio {
        when (options.mediaAspectRatio) {
            NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_PORTRAIT -> return AdAspectRatio.PORTRAIT
            NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE -> return AdAspectRatio.LANDSCAPE
            NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_SQUARE -> return AdAspectRatio.SQUARE
            NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_ANY -> return AdAspectRatio.ANY

            NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_UNKNOWN -> return AdAspectRatio.UNKNOWN
            else -> return AdAspectRatio.ANY
        }
    }

    /**
     * The context must be an Activity, or the cast throws ClassCastException, and serverParameter
     * must be non-null, or the !! throws; loadNativeAd rejects a null or empty value before
     * calling here.
     */
    fun buildAd(context: Context, serverParameter: String?) {
        if (listener == null) {
            listener?.reportError(AdErrorCode.BAD_REQUEST)
            return
        }

        val mediationExtras = mediationNativeAdConfiguration.nativeAdOptions
        val aspectRatio = toAspectRatio(mediationExtras)
        adLoader = NativeAdManager.Builder()
                .withContext(context as Activity)
                .withEnvironment("release")
                .withTagName(serverParameter!!)
                .withMediation(true)
                .withAspectRatio(aspectRatio)
                .withBackground(android.R.color.white)
                .withListener(this)
                .build()
    }

    /**
     * Entry point: both the adUnit and the tag name come from the single "parameter" entry in the
     * server parameters.
     */
    fun loadNativeAd() {
        val context = mediationNativeAdConfiguration.context
        val adView = MediationNativeAdView(context)
        val serverParameters = mediationNativeAdConfiguration.serverParameters
        val serverParameter = serverParameters.getString("parameter")
        // An empty string is rejected as well as null, so the manager never gets a blank tag name.
        if (serverParameter.isNullOrEmpty()) {
            val error = ErrorMapper.missingServerParameterError()
            mediationAdLoadCallback.onFailure(error)
            return
        }
        adView.adUnit = serverParameter

        val listener: ErrorReporter = this
        // Must come before buildAd, whose null-listener check would otherwise return without
        // building.
        setListener(listener)
        val buildContext = mediationNativeAdConfiguration.context
        buildAd(buildContext, serverParameter)
    }

    fun setListener(listener: ErrorReporter?) {
        this.listener = listener
    }
}
