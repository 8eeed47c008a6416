/*
 * Loads and shows a rewarded ad from Google Mobile Ads for one tag, and reports each stage to
 * analytics services. Construction sends a "loaded" event and waits for AdManagerHelper to signal
 * readiness before it fetches the tag config. A successful fetch runs tryLoadAd, which takes the
 * first ad unit, sends a one-time pageview and starts RewardedAd.load with this object as the load
 * callback. onAdLoaded stores the ad and shows it at once, and the full-screen callbacks report
 * impression, match, dismissal and reward to the listener. When the app is in the background or a
 * load fails, a shared retry runnable is posted after five seconds, but only if retries are
 * enabled.
 */
package ads.rewarded

import android.app.Activity
import android.util.Log
import app.ads.AdManagerHelper
import ads.network.ServiceFactory
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import ads.banner.BaseBannerAd
import ads.dto.AdUnitsItem
import ads.dto.ErrorLogDto
import ads.dto.GetTagConfigDto
import ads.dto.VdoAdError
import ads.listeners.ForegroundListener
import ads.listeners.RewardedAdListener
import ads.util.AdHelper
import ads.util.Analytics
import ads.util.ErrorSource
import ads.util.ErrorType
import ads.util.TagConfigFetcher
import vdo.ai.android.core.networking.RetrofitService

/**
 * The class is its own RewardedAdLoadCallback, so load results arrive in onAdLoaded and
 * onAdFailedToLoad at the bottom. Subclasses can hook in through setLoadInProgress, onShowFailed
 * and getTag.
 */
open class RewardedAdManager(builder: Builder)  : RewardedAdLoadCallback()   {
    private val tag = RewardedAdManager::class.java.simpleName
    private val activity: Activity
    protected val listener: RewardedAdListener
    private var tagConfig: GetTagConfigDto? = null
    private val slotName: String
    private val packageName: String
    private val analyticsService: RetrofitService
    private val pageviewService: RetrofitService
    private val errorService: RetrofitService
    private var mediation: Boolean
    /**
     * Holds the loaded ad until it is dismissed or fails to show. While it is non-null, tryLoadAd
     * shows this ad instead of requesting another.
     */
    private var rewardedAd: RewardedAd? = null
    private var adUnit: AdUnitsItem? = null

    private val tagName: String
    /**
     * These two flags start from the builder's values and flip to true once, so "pageview" and
     * "pageview_match" are sent at most once per instance.
     */
    private var pageviewSent: Boolean
    private var pageviewMatched: Boolean
    open fun setLoadInProgress(inProgress: Boolean) {
        loadInProgress = inProgress
    }
    /**
     * Both load callbacks clear this flag. It is read only when showing fails, to pick
     * onShowFailed over the listener's onAdFailedToShow.
     */
    private var loadInProgress = false

    private var retryEnabled : Boolean
    /**
     * A single runnable instance lets cancelRetry remove exactly the callbacks that scheduleRetry
     * posted.
     */
    private val retryRunnable = Runnable { tryLoadAd() }

    /**
     * Every withX setter returns the same builder so calls can be chained. mListener is lateinit,
     * so calling build before withListener throws when init reads it.
     */
    open class Builder:BaseBannerAd() {
        lateinit var mListener: RewardedAdListener
        open fun withListener(listener: RewardedAdListener): Builder {
            this.mListener = listener
            return this
        }
        open fun withEnvironment(environment : String) : Builder{
            this.environment = environment
            return this
        }
        open fun withTagName(tagName : String) : Builder{
            this.tagName = tagName
            return this
        }
        open fun withMediation(mediationFlag : Boolean) : Builder{
            mediation = mediationFlag
            return this
        }


        open fun withActivity(activity: Activity): Builder {
            this.activity = activity
            return this
        }

        open fun build(): RewardedAdManager {
            return RewardedAdManager(this)
        }
    }

    /**
     * Sends "viewable_impression" with bid info built from the ad unit's partner at a fixed price
     * of 0.5, then tells the listener about the impression.
     */
    private fun reportViewableImpression() {

        val eventDto = AdHelper.createBidInfo(0, adUnits = adUnit?.partner, price = 0.5)
        //  Report for impression
        Analytics.sendEvent(
                context = activity, slotName = slotName,
                service = pageviewService, eventDto = AdHelper.createEventDto(
                packageName, "", tagName, "viewable_impression",
                bidInfo = eventDto
        )
        )
        listener.onAdImpression()

    }
    /**
     * The order matters. Fields and services are set first because the "loaded" event needs them,
     * and the config fetch waits for the ForegroundListener callback.
     */
    init {
        activity = builder.activity
        listener = builder.mListener
        slotName = builder.slotName
        tagName = builder.tagName
        packageName = builder.activity.packageName
        analyticsService = ServiceFactory.getAnalyticsService(activity)
        pageviewService = ServiceFactory.getPageviewService(activity)
        errorService = ServiceFactory.getErrorService(activity)
        mediation = builder.mediation
        pageviewSent = builder.pageviewSent
        pageviewMatched = builder.pageviewMatched
        retryEnabled = builder.retryEnabled
        Analytics.sendEvent(
                context = activity, slotName = slotName,
                service = pageviewService, eventDto = AdHelper.createEventDto(
                packageName, "", tagName, "loaded"
        )
        )
        AdManagerHelper.initialize(activity, object : ForegroundListener {
            override fun onReady() {
                fetchTagConfig()
            }
        })
    }

    /**
     * On success the config is stored before tryLoadAd runs, because tryLoadAd returns early while
     * tagConfig is null. On failure the error is logged and reported as API_FAILURE, and the
     * listener gets a VdoAdError with source API; no retry is scheduled.
     */
    private fun fetchTagConfig() {
        TagConfigFetcher.fetch(
                analyticsService, packageName, tagName,
                object : TagConfigFetcher.TagConfigCallback {
                    override fun onSuccess(tagConfig: GetTagConfigDto) {
                       this@RewardedAdManager.tagConfig = tagConfig
                        tryLoadAd()
                    }

                    override fun onFailure(errorCode: Int, errorMessage: String?) {
                        Log.e(getTag(), "onFailure >>>>> $errorMessage")
                       setErrorLog(type = ErrorType.API_FAILURE, errorMessage = errorMessage)
                        val adError = VdoAdError(errorCode, "", errorMessage, 0, "", ErrorSource.API)
                        listener.onAdFailedToLoad(adError = adError)
                    }
                })
    }

    /**
     * Any exception in the body is caught and reported as a LOAD error instead of being thrown to
     * the caller.
     */
    private fun tryLoadAd() {
        try {
            if (this.tagConfig == null) {
                return
            }
            if (AdHelper.isAppInForeground()) {
                if (!AdHelper.isTagDisabled(this.tagConfig)) {
                    // Only the first ad unit is used. A null list leads to the "AdUnit not found"
                    // failure. An empty list throws at index 0, and the catch below logs that as a
                    // LOAD error.
                    this.adUnit = if (tagConfig?.adunits != null) tagConfig?.adunits!![0] else null
                    val adUrl = adUnit?.adUrl
                    if (adUrl == null || adUrl.length == 0) {
                        val adError = VdoAdError(0, "", "AdUnit not found", 0, "", ErrorSource.API)
                        listener.onAdFailedToLoad(adError)
                        return
                    } else {
                        if (!pageviewSent) {
                            pageviewSent = true
                            Analytics.sendEvent(
                                    context = activity, slotName = slotName,
                                    service = pageviewService, eventDto = AdHelper.createEventDto(
                                    packageName, "", tagName, "pageview"
                            )
                            )
                        }
                        // An ad already held, for example when resumeLoad runs before the ad is
                        // dismissed, is shown without a new request.
                        if (rewardedAd == null) {
                            val adRequest: AdManagerAdRequest = AdManagerHelper.buildAdRequest()
                            RewardedAd.load(activity, adUrl, adRequest, this)
                        }
                        else{
                            showAd()
                        }

                    }
                } else {
                    // A disabled tag only sends "blocked_app" with the config's reason. The
                    // listener gets no callback and no retry is scheduled.
                    Analytics.sendEvent(
                            context = activity, slotName = slotName,
                            service = pageviewService, eventDto = AdHelper.createEventDto(
                            packageName, "", tagName, "blocked_app",
                            reason = tagConfig?.reason
                    )
                    )
                }
            } else {
                Log.i(getTag(), "tryLoadAd: List not in foreground")
                // While the app is in the background, loading is retried after 5 seconds (5000
                // ms), provided retryEnabled is set.
                scheduleRetry(delaySec = 5)
            }
        } catch (e: Exception) {
            setErrorLog(e, type = ErrorType.LOAD)
        }
    }

    private fun setErrorLog(e: Exception? = null, type: ErrorType, errorMessage: String? = null) {
        // The message text comes from the first available source: the exception's stack trace,
        // then errorMessage, then an empty string.
        val errorLogDto = e?.let { Log.getStackTraceString(it) } ?: errorMessage?:""
        Analytics.sendErrorLog(slotName, errorService, ErrorLogDto(errorLogDto, tagName))
        Analytics.sendEvent(
                context = activity,
                slotName = slotName,
                service = pageviewService,
                eventDto = AdHelper.createEventDto(packageName, "", tagName, "error", errorCode = type.code)
        )
    }

    /**
     * The content callback is attached before show so that every full-screen event reaches it.
     * When rewardedAd is null, both safe calls do nothing after the log.
     */
    private fun showAd() {
        try {
            if (rewardedAd == null) {
                Log.e(getTag(), "GAM rewarded interstitial ad wasn't ready yet.")
            }
            rewardedAd?.setFullScreenContentCallback(object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    // Clearing the ad means the next tryLoadAd requests a fresh one instead of
                    // showing a used ad again.
                    rewardedAd = null
                    Log.d(getTag(), "Ad dismissed fullscreen content.")
                    onCrossClicked()

                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    Log.e(getTag(), "GAM Ad failed to show full screen $adError")
                    rewardedAd = null
                    // Show failures go to the overridable onShowFailed while the flag is set, and
                    // otherwise to the listener.
                    if (loadInProgress) {
                        onShowFailed(adError)
                    } else {
                        listener.onAdFailedToShow(AdHelper.toAdErrorInfo(adError))
                    }
                }

                override fun onAdImpression() {
                    super.onAdImpression()
                    Log.d(getTag(), "Ad recorded an impression.")
                    reportViewableImpression()
                    // Passes true so that listener.onAdLoaded is not called a second time; the
                    // load callback already called it.
                    recordAdMatch(true)
                }

                override fun onAdShowedFullScreenContent() {
                    Log.d(getTag(), "GAM User Ad showed full screen")
                    listener.onAdOpened()
                }

            })
            // The reward lambda runs when the user earns the reward, separately from dismissal,
            // and forwards amount and type to the listener.
            rewardedAd?.show(activity) { rewardItem ->
                // Handle the reward.
                onUserEarnedReward(rewardItem)

            }
        } catch (e: Exception) {
            setErrorLog(e, type = ErrorType.SHOW)
        }
    }

    open fun onShowFailed(adError: AdError?) {}

    private fun onUserEarnedReward(rewardItem: RewardItem) {
        val rewardAmount = rewardItem.amount
        val rewardType = rewardItem.type
        Log.d(getTag(), "GAM User earned the reward. amount $rewardAmount,  type : $rewardType")
        listener.onRewarded(rewardItem.amount, rewardItem.type)
    }
    /**
     * "pageview_match" is sent once per instance and "ad_match" on every call. Passing false also
     * fires listener.onAdLoaded.
     */
    protected fun recordAdMatch(isImpressionAdListener: Boolean) {

        val bidInfo =
                AdHelper.createBidInfo(0, adUnits = this.adUnit?.partner, price = 0.5, mediaType = "VIDEO")
        if (!pageviewMatched) {
            pageviewMatched = true
            Analytics.sendEvent(
                    context = activity, slotName = slotName,
                    service = pageviewService, eventDto = AdHelper.createEventDto(
                    packageName, "", tagName, "pageview_match",
                    bidInfo = bidInfo
            )
            )
        }
        Analytics.sendEvent(
                context = activity, slotName = slotName,
                service = pageviewService, eventDto = AdHelper.createEventDto(
                packageName, "", tagName, "ad_match",
                bidInfo = bidInfo
        )
        )
        if(!isImpressionAdListener)
            listener.onAdLoaded()
    }
    protected fun onCrossClicked() {
        Analytics.sendEvent(
                context = activity, slotName = slotName,
                service = pageviewService, eventDto = AdHelper.createEventDto(
                packageName, "", tagName, "cross_clicked"
        )
        )
        listener.onAdDismissed()
    }

    /**
     * Has effect only in mediation mode. It cancels any queued retry first, so a pending runnable
     * cannot start a second load alongside this one.
     */
    fun resumeLoad() {
        if (mediation) {
            cancelRetry()
            tryLoadAd()
        }
    }
    fun cancelRetry() {
        AdHelper.getHandler().removeCallbacks(retryRunnable)
    }
    protected open fun getTag(): String {
        return tag
    }
    /**
     * The delay is converted from seconds to milliseconds, so 5 becomes 5000 ms. Nothing is posted
     * when retryEnabled is false.
     */
    protected fun scheduleRetry(delaySec: Long) {
        if (retryEnabled) {
            AdHelper.getHandler().postDelayed(retryRunnable, delaySec * 1000)
        }
    }

    override fun onAdFailedToLoad(adError: LoadAdError) {
        Log.e(getTag(), "GAM Ad failed to load $adError")
        // The stale ad is dropped and the in-progress flag is cleared before the retry is
        // scheduled and the listener is told about the failure.
        rewardedAd = null
        setLoadInProgress(false)
        // Schedule a retry
        scheduleRetry(5)
        // Notify the listener about the load failure
        listener.onAdFailedToLoad(adError = AdHelper.toAdErrorInfo(adError))
    }
    /**
     * The ad is shown before the listener's onAdLoaded runs. This is why the impression path
     * passes true to recordAdMatch.
     */
    override fun onAdLoaded(ad: RewardedAd) {
        Log.i(getTag(), "onAdLoaded: ")
        rewardedAd = ad
        setLoadInProgress(false)
        showAd()
        listener.onAdLoaded()
    }

}
