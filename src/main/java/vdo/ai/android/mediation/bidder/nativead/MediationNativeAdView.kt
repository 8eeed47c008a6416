/*
 * A FrameLayout that holds ad-unit, CPM and listener values set through its setters, plus public
 * native-ad references. The two lateinit properties throw if read before they are assigned.
 */
package vdo.ai.android.mediation.bidder.nativead

import android.content.Context
import android.widget.FrameLayout
import ads.rewarded.NativeAdManager
import callbacks.ErrorReporter
import com.google.android.gms.ads.nativead.NativeAd

class MediationNativeAdView(context: Context) : FrameLayout(context) {

    private val tag = MediationNativeAdView::class.java.simpleName
    private var adUnit: String? = null
    private var cpm: String? = null
    private var nativeAdListener: ErrorReporter? = null
    var nativeAd: NativeAdManager? = null
    lateinit var mediationNativeAdDto: MediationNativeAdDto
    lateinit var mNativeAd: NativeAd

    fun setAdUnit(adUnitId: String?) {
        adUnit = adUnitId
    }

    fun setCpm(cpm: String?) {
        this.cpm = cpm
    }

    fun setNativeAdListener(listener: ErrorReporter?) {
        nativeAdListener = listener
    }
}
