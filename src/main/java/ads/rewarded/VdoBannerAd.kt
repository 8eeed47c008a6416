package ads.rewarded

import ads.listeners.AdListener2
import ads.listeners.ExtendedAdListener
import com.google.android.gms.ads.AdView
import java.util.concurrent.Future

/**
 * A shown vdo.ai banner: its running load, its view, its listeners and its refresh task, all
 * released by AdHelper.destroyBanner.
 */
class VdoBannerAd(val runnable: Runnable) {
    var controller: Future<*>? = null
    var view: AdView? = null
    var adLoadListener: AdListener2? = null
    var adEventListener: ExtendedAdListener? = null
}
