/*
 * Loads and shows a Google Ad Manager interstitial for one tag, driven by a remote tag config.
 * Building the manager sends a "loaded" event and registers a foreground listener. On each
 * foreground transition the config is fetched, and loadAd then either shows a cached ad or
 * requests a new one with this object as the load callback. onAdLoaded stores the ad and shows it
 * at once, and the full-screen callbacks report dismissal, impressions and show failures to the
 * ExtendedAdListener while analytics events go out through the event service. Load failures and
 * background state can post a delayed retry on the AdHelper handler.
 */
package ads.rewarded

import ads.banner.BaseBannerAd
import ads.dto.VdoAdError as AdErrorInfo
import ads.dto.AdUnitsItem
import ads.dto.ErrorLogDto
import ads.dto.GetTagConfigDto
import ads.listeners.ExtendedAdListener
import ads.listeners.ForegroundListener
import ads.network.ServiceFactory
import ads.util.AdHelper
import ads.util.Analytics
import ads.util.ErrorSource
import ads.util.ErrorType
import ads.util.TagConfigFetcher
import android.app.Activity
import android.util.Log
import app.ads.AdManagerHelper
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback
import vdo.ai.android.core.networking.RetrofitService

/**
 * Interstitial Ad Manager
 */
open class InterstitialAdManager(builder: Builder) : AdManagerInterstitialAdLoadCallback() {

    /**
     * Default log tag; subclasses change the tag used in logs by overriding the open tag property,
     * not this field.
     */
    private val TAG = InterstitialAdManager::class.java.simpleName

    private val activity: Activity = builder.activity
    protected val listener: ExtendedAdListener = builder.mListener
    private val environment: String = builder.environment
    private val tagName: String = builder.tagName
    /**
     * Assigned in init from the activity; used as the app identifier in config fetches and in
     * every analytics event.
     */
    private val packageName: String

    /**
     * Three separate services: one for tag config fetches, one for analytics events and one for
     * error logs, all built in init from the activity.
     */
    private val configService: RetrofitService
    private val eventService: RetrofitService
    private val errorService: RetrofitService

    /**
     * Set only by a successful config fetch; while it is null, loadAd does nothing.
     */
    private var tagConfig: GetTagConfigDto? = null
    /**
     * First ad unit of the current config; its partner feeds the bid info of impression and match
     * events.
     */
    private var adUnit: AdUnitsItem? = null
    /**
     * Chooses the show-failure path: true routes to the onAdShowFailed hook, false to
     * listener.onAdFailedToShow; both load callbacks reset it to false.
     */
    private var loading = false
    /**
     * Cached loaded ad; cleared on load failure, dismissal and show failure, so the next loadAd
     * requests a fresh ad instead of re-showing it.
     */
    private var interstitialAd: AdManagerInterstitialAd? = null

    /**
     * Copied from the builder; pageviewSent and pageviewMatched let the pageview and
     * pageview_match events fire at most once, and retryEnabled gates every scheduled retry.
     */
    private var retryOnError: Boolean = builder.retryOnError
    private var pageviewSent: Boolean = builder.pageviewSent
    private var pageviewMatched: Boolean = builder.pageviewMatched
    private var retryEnabled: Boolean = builder.retryEnabled

    init {
        packageName = builder.activity.packageName

        configService = ServiceFactory.createConfigService(activity)
        eventService = ServiceFactory.createEventService(activity)
        errorService = ServiceFactory.createErrorService(activity)

        // The loaded event is sent as soon as the manager is built, before any config exists.
        Analytics.sendEvent(
            activity,
            environment,
            eventService,
            AdHelper.createAdEvent(packageName, "", tagName, "loaded")
        )
        // Every foreground transition reported by the helper triggers a new config fetch and load.
        AdManagerHelper.addForegroundListener(activity, object : ForegroundListener {
            override fun onForeground() {
                requestTagConfig()
            }
        })

    }


    /**
     * Fetches the tag config and then loads the ad.
     */
    private fun requestTagConfig() {
        // The fetch is asynchronous; loadAd runs from onSuccess only after tagConfig has been
        // replaced.
        TagConfigFetcher.fetchTagConfig(
            configService,
            packageName,
            tagName,
            object : TagConfigFetcher.TagConfigCallback {
                override fun onSuccess(tagConfigDto: GetTagConfigDto) {
                    tagConfig = tagConfigDto
                    loadAd()
                }

                override fun onFailure(code: Int, message: String?) {
                    Log.e(tag, "onFailure >>>>> $message")
                    // A fetch failure is logged remotely as API_FAILURE and also reported to the
                    // listener with the fetcher's code and ErrorSource.API.
                    setErrorLog(null, ErrorType.API_FAILURE, message)
                    listener.onAdFailedToLoad(AdErrorInfo(code, "", message, 0, "", ErrorSource.API))
                }
            })

    }

    /**
     * Walks the cases once a config exists: app in background, tag disabled, missing ad unit URL,
     * cached ad or fresh request; any exception, such as get(0) on an empty adunits list, is
     * caught and logged as ErrorType.LOAD.
     */
    private fun loadAd() {
        try {
            tagConfig?.let { config ->
                if (AdHelper.isAppInForeground()) {
                    if (!AdHelper.isTagDisabled(config)) {
                        // Only the first ad unit is used; an empty list throws here and lands in
                        // the catch below.
                        adUnit = config.adunits?.get(0)
                        // A null ad unit or a null or empty adUrl fails with code 0, and no
                        // request is made.
                        if (adUnit?.adUrl.isNullOrEmpty()) {
                            val errorMessage = "AdUnit not found"
                            listener.onAdFailedToLoad(
                                AdErrorInfo(
                                    0,
                                    "",
                                    errorMessage,
                                    0,
                                    "",
                                    ErrorSource.API
                                )
                            )
                            return@let
                        }
                        adUnit?.adUrl?.let { adUnitId ->
                            // Ad page view event
                            if (!pageviewSent) {
                                // The flag is set before sending, so later loads from foreground
                                // or retry do not send another pageview.
                                pageviewSent = true
              Analytics.sendEvent(
        activity,
        environment,
        eventService,
        AdHelper.createAdEvent(
            packageName,
            "",
            tagName,
            "pageview"
        )
    )
                            }
                            // Load the interstitial ad.
                            val adManagerAdRequest = AdManagerHelper.createAdRequest()

                            // A cached ad is shown without a new request; otherwise the result
                            // comes back through onAdLoaded or onAdFailedToLoad on this object.
                            interstitialAd?.let {
                                showAd()
                            } ?: run {
                                AdManagerInterstitialAd.load(
                                    activity,
                                    adUnitId,
                                    adManagerAdRequest,
                                    this
                                )
                            }
                        }
                    } else {
                        // For a disabled tag only a blocked_app event with the config's reason is
                        // sent; the listener is not notified and no retry is scheduled.
                        Analytics.sendEvent(
                            activity,
                            environment,
                            eventService,
                            AdHelper.createAdEvent(
                                packageName,
                                "",
                                tagName,
                                "blocked_app",
                                tagConfig?.reason
                            )
                        )
                    }
                } else if (!retryOnError) {
                    // Background case: a retry five seconds later is queued only when retryOnError
                    // is false and retryEnabled is true.
                    scheduleRetry(5)
                }
            }
        } catch (th: Exception) {
            setErrorLog(th, ErrorType.LOAD)
        }
    }

    /**
     * Takes the log text from the exception's stack trace, else from message, else an empty
     * string, then sends it to the error service along with an error event carrying
     * errorType.code.
     */
    private fun setErrorLog(th: Exception?, errorType: ErrorType, message: String? = null) {
        val errorMessage = if (th != null) {
            Log.getStackTraceString(th)
        } else {
            message ?: ""
        }

        Analytics.sendErrorLog(environment, errorService, ErrorLogDto(errorMessage, tagName))
        Analytics.sendEvent(
            activity,
            environment,
            eventService,
            AdHelper.createAdEvent(
                packageName,
                "",
                tagName,
                "error",
                errorCode = errorType.code
            )
        )
    }

    /**
     * Attaches the full-screen callback before calling show, so each outcome of this display is
     * reported; with no cached ad it only logs, and exceptions are logged as ErrorType.SHOW.
     */
    private fun showAd() {
        try {
            if (interstitialAd == null) {
                Log.e(tag, "GAM interstitial ad wasn't ready yet.")
            } else {
                interstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        interstitialAd = null
                        onCrossClicked()
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        // Called when fullscreen content failed to show.
                        interstitialAd = null
                        Log.e(tag, "GAM Ad failed to show full screen $adError")
                        if (loading) {
                            onAdShowFailed(adError)
                        } else {
                            listener.onAdFailedToShow(AdHelper.toAdErrorInfo(adError))
                        }
                    }

                    override fun onAdImpression() {
                        // Called when an impression is recorded for an ad.
                        super.onAdImpression()
                        // Passes true so onAdMatched does not call listener.onAdLoaded again after
                        // onAdLoaded already did; the viewable impression event and
                        // listener.onAdImpression follow.
                        onAdMatched(true)
                        onViewableImpression()
                    }

                    override fun onAdShowedFullScreenContent() {
                        // Called when ad is shown.
                        listener.onAdOpened()

                    }
                }
                interstitialAd?.show(activity)
            }
        } catch (th: Exception) {
            setErrorLog(th, ErrorType.SHOW)
        }
    }

    /**
     * Removes only retryTask from the handler returned by AdHelper.getHandler().
     */
    fun cancelRetry() {
        AdHelper.getHandler().removeCallbacks(retryTask)

    }

    /**
     * Runs only when retryOnError is set: drops any pending retry, then loads at once with the
     * current config.
     */
    fun retryIfNeeded() {
        if (retryOnError) {
            cancelRetry()
            loadAd()
        }
    }

    protected open val tag: String
        get() = TAG

    /**
     * The delay is converted to milliseconds, so scheduleRetry(5) posts retryTask 5000 ms later;
     * nothing is posted when retryEnabled is false.
     */
    protected fun scheduleRetry(seconds: Long) {
        if (retryEnabled) {
            AdHelper.getHandler().postDelayed(retryTask, seconds * 1000)
        }
    }

    /**
     * A single Runnable instance, so the removeCallbacks call in cancelRetry matches what
     * scheduleRetry posted.
     */
    private val retryTask: Runnable = Runnable { loadAd() }

    /**
     * AdManagerInterstitialAdLoadCallback
     */
    override fun onAdFailedToLoad(adError: LoadAdError) {
        // A load failure clears the cached ad and loading, queues a five-second retry if enabled,
        // and reports the converted error to the listener.
        interstitialAd = null
        Log.e(tag, "GAM Ad was failed to load. $adError")
        setLoading(false)
        scheduleRetry(5)
        listener.onAdFailedToLoad(AdHelper.toAdErrorInfo(adError))
    }

    /**
     * A successful load is shown immediately, after the listener hears onAdLoaded.
     */
    override fun onAdLoaded(interstitialAd: AdManagerInterstitialAd) {
        this.interstitialAd = interstitialAd
        setLoading(false)
        listener.onAdLoaded()
        showAd()
    }

    open fun onAdShowFailed(adError: AdError?) {
        // Hook for subclasses; does nothing by default.
    }

    /**
     * Sends cross_clicked, then tells the listener the ad was dismissed.
     */
    protected fun onCrossClicked() {
          Analytics.sendEvent(
        activity,
        environment,
        eventService,
        AdHelper.createAdEvent(
            packageName,
            "",
            tagName,
            "cross_clicked"
        )
    )
        listener.onAdDismissed()
    }

    protected fun onViewableImpression() {
          // Bid info uses the fixed values 0 and 0.5 with the ad unit's partner, which is null
          // when there is no ad unit.
          val bidInfo = AdHelper.createBidInfo(0, adUnit?.partner, 0.5)
	     Analytics.sendEvent(
        activity,
        environment,
        eventService,
        AdHelper.createAdEvent(
            packageName,
            "",
            tagName,
            "viewable_impression", bidInfo = bidInfo
        )
    )
        listener.onAdImpression()
    }

    /**
     * Sends pageview_match once and ad_match on every call, both with VIDEO bid info;
     * listener.onAdLoaded is called only when isAdLoadedListener is false.
     */
    protected fun onAdMatched(isAdLoadedListener: Boolean) {
          val bidInfo = AdHelper.createBidInfo(0, adUnit?.partner, 0.5, "VIDEO")

        if (!pageviewMatched) {
            pageviewMatched = true
             Analytics.sendEvent(
        activity,
        environment,
        eventService,
        AdHelper.createAdEvent(
            packageName,
            "",
            tagName,
            "pageview_match", bidInfo = bidInfo
        )
    )
        }
             Analytics.sendEvent(
        activity,
        environment,
        eventService,
        AdHelper.createAdEvent(
            packageName,
            "",
            tagName,
            "ad_match", bidInfo = bidInfo
        )
    )
        if (!isAdLoadedListener) {
            listener.onAdLoaded()
        }
    }

    /**
     * Open so subclasses can extend what happens when loading changes.
     */
    open fun setLoading(flag: Boolean) {
        loading = flag
    }

    /**
     * Interstitial Manager Builder
     */
    open class Builder : BaseBannerAd() {
        /**
         * Must be set through withListener before build; the manager reads it in its constructor,
         * so an unset value throws UninitializedPropertyAccessException.
         */
        lateinit var mListener: ExtendedAdListener


        /**
         * Each with method stores its value on the builder and returns the same builder for
         * chaining.
         */
        open fun withEnvironment(environment: String): Builder {
            mEnvironment = environment
            return this
        }

        open fun withListener(listener: ExtendedAdListener): Builder {
            mListener = listener
            return this
        }

        open fun withMediation(mediationStatus: Boolean): Builder {
            mediationEnabled = mediationStatus
            return this
        }

        open fun withTagName(tagName: String): Builder {
            mTagName = tagName
            return this
        }

        open fun withActivity(activity: Activity): Builder {
            this.activity = activity
            return this
        }

        /**
         * Builds a new manager, which immediately sends the loaded event and registers its
         * foreground listener.
         */
        open fun build(): InterstitialAdManager {
            return InterstitialAdManager(this)
        }

    }

}
