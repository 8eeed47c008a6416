package ads.banner

import com.google.android.gms.ads.AdSize
import android.app.Activity
import android.content.Context

abstract class BaseBannerAd {

    var isEnabled = true
        private set

    lateinit var context : Context
    lateinit var activity : Activity
    lateinit var mEnvironment : String
    lateinit var mTagName : String
    lateinit var mBannerAdSize: AdSize
    var isTestMode = false
    /**
     * Only this class and its subclasses can set isLoaded and isLoading; callers just read them.
     */
    var isLoaded = false
        protected set
    var isLoading = false
        protected set
    var adCount: Int? = null

    val environment: String
        get() = mEnvironment
    val tagName: String
        get() = mTagName
    var mediationEnabled = false
    /** Retry a failed load when asked to (retryIfNeeded). */
    var retryOnError = true
    /** Retry a failed load by itself a few seconds later. */
    var retryEnabled = true
    var pageviewSent = false
    var pageviewMatched = false
}
