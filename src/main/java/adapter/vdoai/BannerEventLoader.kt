/*
 * Adapts a banner ad view to the mediation SDK's banner contract. loadAd reads a placement
 * parameter from the server parameters, creates the view, converts the requested ad size to
 * density-independent units, and then starts the load with itself as the listener. When the load
 * succeeds, onSuccess hands this object to the load callback and stores the event callback it
 * returns. Later view events reach the SDK only through that stored callback. getView is valid
 * only after loadAd has created the view.
 */
package adapter.vdoai

import android.content.res.Resources
import android.text.TextUtils
import android.view.View
import adapter.vdoai.common.AdErrorCode
import adapter.vdoai.common.BannerSize
import adapter.vdoai.common.ErrorMapper
import callbacks.ResultCallback
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration
import adapter.vdoai.CUSTOM_EVENT_SERVER_PARAMETER_FIELD
import vdo.ai.android.mediation.bidder.adview.BannerAdView

class BannerEventLoader(
    private val configuration: MediationBannerAdConfiguration,
    private val loadCallback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>
) : ResultCallback(), MediationBannerAd {

    private val networkName = "VDO.AI"
    private var bannerView: BannerAdView? = null
    /**
     * Stays null until onSuccess, so any event that arrives before a successful load is silently
     * dropped.
     */
    private var callback: MediationBannerAdCallback? = null
    /**
     * Set on the first onUpdate and never cleared, so each loader reports at most one impression.
     */
    private var impressionReported = false

    override fun onStart() {
        callback?.onAdClosed()
    }

    override fun onError(errorCode: AdErrorCode) {
        val adError = ErrorMapper.toAdError(errorCode)
        loadCallback.onFailure(adError)
    }

    override fun onSuccess() {
        callback = loadCallback.onSuccess(this)
    }

    override fun onFinish() {
        callback?.let {
            it.onAdOpened()
            it.onAdLeftApplication()
            it.reportAdClicked()
        }
    }

    override fun onUpdate() {
        super.onUpdate()

        if (!impressionReported) {
            callback?.reportAdImpression()
            impressionReported = true
        }
    }

    fun loadAd() {
        val parameter = configuration.serverParameters.getString(CUSTOM_EVENT_SERVER_PARAMETER_FIELD)

        if (TextUtils.isEmpty(parameter)) {
            val adError = ErrorMapper.missingParameterError()
            loadCallback.onFailure(adError)
            return
        }

        bannerView = BannerAdView(configuration.context, parameter, configuration)

        val context = configuration.context
        val requestedSize = configuration.adSize
        val widthPx = requestedSize.getWidthInPixels(context)
        val heightPx = requestedSize.getHeightInPixels(context)

        val metrics = Resources.getSystem().displayMetrics
        // Divides by the system display density. For example, 840 px at density 2.625 gives 320.0,
        // which rounds to 320.
        val width = Math.round(widthPx / metrics.density)
        val height = Math.round(heightPx / metrics.density)

        bannerView!!.setSize(
            BannerSize(
            width,
            height
        )
        )

        bannerView!!.setAdListener(this)
        bannerView!!.l()
    }

    /**
     * Throws NullPointerException if loadAd returned early on a missing parameter or was never
     * called.
     */
    override fun getView(): View {
        return bannerView!!
    }
}
