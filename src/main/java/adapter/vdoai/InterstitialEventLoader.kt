/*
 * Adapts a full-screen countdown ad loader to the mediation SDK's interstitial contract. loadAd
 * validates the placement parameter, creates the loader, and registers itself as the listener
 * before starting the load. onSuccess hands this object to the load callback and keeps the
 * returned event callback for later start and finish events. showAd acts on the loader at most
 * once per instance.
 */
package adapter.vdoai

import android.content.Context
import android.text.TextUtils
import adapter.vdoai.common.AdErrorCode
import adapter.vdoai.common.ErrorMapper
import app.ads2.CountdownAdLoader
import callbacks.ResultCallback
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationConfiguration
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration

class InterstitialEventLoader(
    private val configuration: MediationInterstitialAdConfiguration,
    private val loadCallback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>
) : ResultCallback(), MediationInterstitialAd {

   private val networkName = "VDO.AI"
   private var fullscreenAd: CountdownAdLoader? = null
   private var callback: MediationInterstitialAdCallback? = null
   /**
    * Starts true and is cleared by the first showAd, so every later call does nothing.
    */
   private var shown = true

    override fun onStart() {
        callback?.onAdClosed()
    }

    override fun onError(errorCode: AdErrorCode) {
        val adError: AdError = ErrorMapper.toAdError(errorCode)
        loadCallback.onFailure(adError)
    }

    override fun onSuccess() {
        callback = loadCallback.onSuccess(this)
    }

    override fun onFinish() {
        callback?.onAdOpened()
    }

    override fun onUpdate() {
        // do nothing
    }

    fun loadAd() {

        val parameter = configuration.serverParameters.getString(CUSTOM_EVENT_SERVER_PARAMETER_FIELD)

        // A null or empty parameter fails the load at once and no loader is created. In that case
        // showAd finds fullscreenAd null and does nothing.
        if (TextUtils.isEmpty(parameter)) {
            val adError = ErrorMapper.missingParameterError()
            loadCallback.onFailure(adError)
            return
        }

        val context = configuration.context

        fullscreenAd = CountdownAdLoader(context, parameter)
        fullscreenAd!!.setListener(this)
        fullscreenAd!!.loadAd()
    }

    override fun showAd(context: Context) {
        if (shown) {
            fullscreenAd?.close()
            shown = false
        }
    }
}
