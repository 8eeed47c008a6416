/*
 * Loads a Google Mobile Ads rewarded interstitial for a tag and shows it as soon as it loads,
 * forwarding show, reward and error events to a RewardedAdListener while posting analytics events.
 * Construction sends a "loaded" event and initializes AdManagerHelper, whose foreground callback
 * fetches the tag config; a successful fetch calls loadAd. loadAd takes the first ad unit, sends a
 * pageview once, and either requests an ad with this object as the load callback or shows an ad it
 * already holds. onAdLoaded stores the ad and calls showAd, whose full-screen callbacks clear the
 * stored ad on dismissal or show failure. When the app is in the background, loadAd can post a
 * delayed retry on AdHelper's handler, which cancelRetry and onResume remove.
 */
package ads.rewarded

import android.app.Activity
import android.util.Log

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback

import ads.banner.BaseBannerAd
import ads.dto.AdUnitsItem
import ads.dto.ErrorLogDto
import ads.dto.GetTagConfigDto
import ads.dto.VdoAdError
import ads.listeners.ForegroundListener
import ads.listeners.RewardedAdListener
import ads.network.ServiceFactory
import ads.util.AdHelper
import ads.util.Analytics
import ads.util.ErrorSource
import ads.util.ErrorType
import ads.util.TagConfigFetcher

import app.ads.AdManagerHelper

import vdo.ai.android.core.networking.RetrofitService

open class RewardedInterstitialLoader(builder: Builder) :
    RewardedInterstitialAdLoadCallback() {
    protected open val tag: String = RewardedInterstitialLoader::class.java.simpleName
    private val activity: Activity = builder.activity
    private val listener: RewardedAdListener = builder.mListener
    /**
     * Stays null until the config fetch succeeds; loadAd returns at once while it is null, so a
     * retry or onResume before that point does nothing.
     */
    private var tagConfig: GetTagConfigDto? = null
    private val placement: String = builder.placement
    private val tagName: String = builder.tagName
    private val packageName: String = builder.activity.packageName
    private val tagService: RetrofitService = ServiceFactory.createTagService(activity)
    private val eventService: RetrofitService = ServiceFactory.createEventService(activity)
    private val errorService: RetrofitService = ServiceFactory.createErrorService(activity)
    private var rewardedAd: RewardedInterstitialAd? = null
    private var adUnit: AdUnitsItem? = null
    private var reloadOnResume = false
    private var pageviewSent = false
    private var matchSent = false
    private var retryEnabled = false
    /**
     * A single Runnable instance lets cancelRetry remove exactly the callback that scheduleRetry
     * posted.
     */
    private val retryRunnable = Runnable { loadAd() }

    init {
        reloadOnResume = builder.reloadOnResume
        pageviewSent = builder.pageviewSent
        matchSent = builder.matchSent
        retryEnabled = builder.retryEnabled
        // Sent at construction, before any config fetch or ad request.
        Analytics.sendEvent(
            activity, placement,
            eventService, AdHelper.createAdEvent(packageName, "", tagName, "loaded")
        )

        // Fetch the tag config once the ad manager reports back
        AdManagerHelper.initialize(activity, object : ForegroundListener {
            // Each foreground report fetches the config again, and each successful fetch calls
            // loadAd.
            override fun onForeground() {
                fetchTagConfig()
            }
        })
    }

    /**
     * Returns after logging if no ad is held; the full-screen callbacks are installed before show
     * so dismissal and failure can clear the stored ad.
     */
    private fun showAd() {
        try {
            if (rewardedAd == null) {
                Log.e(tag, "GAM rewarded interstitial ad wasn't ready yet.")
                return
            }

            rewardedAd?.setFullScreenContentCallback(object : FullScreenContentCallback() {
                // Clearing the stored ad makes the next loadAd request a new ad instead of showing
                // one that was already used.
                override fun onAdDismissedFullScreenContent() {
                    // Reset, fresh ad
                    rewardedAd = null
                    Analytics.sendEvent(
                        activity, placement,
                        eventService,
                        AdHelper.createAdEvent(packageName, "", tagName, "cross_clicked")
                    )
                    listener.onAdDismissed()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    // Reset, fresh ad
                    rewardedAd = null
                    Log.e(tag, "GAM Ad failed to show full screen $adError")
                    listener.onAdFailedToShow(AdHelper.toAdErrorInfo(adError))
                }

                override fun onAdShowedFullScreenContent() {
                    listener.onAdOpened()
                }

                // The impression sends viewable_impression, then trackAdMatch(true), which skips
                // listener.onAdLoaded because onAdLoaded below already notifies the listener.
                override fun onAdImpression() {
                    super.onAdImpression()
                    reportViewableImpression()
                    trackAdMatch(true)
                }
            })

            rewardedAd?.show(activity) { rewardItem -> onRewardEarned(rewardItem) }
        } catch (e: Exception) {
            // Exceptions from showing are reported as SHOW errors instead of being thrown to the
            // caller.
            logError(e, ErrorType.SHOW)
        }
    }

    private fun onRewardEarned(rewardItem: RewardItem) {
        val rewardAmount = rewardItem.amount
        val rewardType = rewardItem.type
        val logMessage = "GAM User earned the reward. amount $rewardAmount,  type : $rewardType"
        listener.onRewarded(rewardItem.amount, rewardItem.type)
    }

    private fun reportViewableImpression() {
        // The partner comes from the current ad unit and is null if loadAd never picked one.
        val bidInfo = AdHelper.createBidInfo(0, adUnit?.partner, 0.5)
        Analytics.sendEvent(
            activity, placement,
            eventService,
            AdHelper.createAdEvent(
                packageName, "", tagName,
                "viewable_impression", bidInfo = bidInfo
            )
        )
        listener.onAdImpression()
    }

    /**
     * pageview_match is guarded by matchSent, but ad_match is sent on every call; two impressions
     * produce one pageview_match and two ad_match events. The flag starts from the builder, so it
     * can already be true.
     */
    private fun trackAdMatch(isImpressionAdListener: Boolean) {
        val bidInfo = AdHelper.createBidInfo(0, adUnit?.partner, 0.5, "VIDEO")
        if (!matchSent) {
            matchSent = true
            Analytics.sendEvent(
                activity, placement,
                eventService,
                AdHelper.createAdEvent(
                    packageName, "", tagName,
                    "pageview_match", bidInfo = bidInfo
                )
            )
        }
        Analytics.sendEvent(
            activity, placement,
            eventService,
            AdHelper.createAdEvent(
                packageName, "", tagName,
                "ad_match", bidInfo = bidInfo
            )
        )
        if (!isImpressionAdListener) listener.onAdLoaded()
    }

    private fun fetchTagConfig() {
        TagConfigFetcher.fetch(
            tagService, packageName, tagName,
            object : TagConfigFetcher.TagConfigCallback {
                // A successful fetch replaces any earlier config, then loadAd starts a request.
                override fun onSuccess(tagConfigDto: GetTagConfigDto) {
                    tagConfig = tagConfigDto
                    loadAd()
                }

                // API failures are logged as API_FAILURE and passed to the listener with the
                // returned code and ErrorSource.API.
                override fun onFailure(code: Int, errorMessage: String?) {
                    Log.e(tag, "onFailure >>>>> $errorMessage")
                    logError(null, ErrorType.API_FAILURE, errorMessage)
                    val vdoError = VdoAdError(code, "", errorMessage, 0, "", ErrorSource.API)
                    listener.onAdFailedToLoad(vdoError)
                }
            }
        )
    }

    /**
     * Checks in order: config present, app in foreground, tag not disabled, ad unit URL present,
     * and only then requests or shows an ad.
     */
    private fun loadAd() {
        try {
            if (tagConfig == null) return
            if (AdHelper.isAppInForeground()) {
                if (!AdHelper.isTagDisabled(tagConfig)) {
                    // Only the first ad unit is used. If adunits is null, adUnit becomes null and
                    // the next check reports "AdUnit not found".
                    adUnit = tagConfig?.adunits?.get(0)
                    if (adUnit?.adUrl == null || adUnit?.adUrl == "") {
                        val vdoError = VdoAdError(0, "", "AdUnit not found", 0, "", ErrorSource.API)
                        listener.onAdFailedToLoad(vdoError)
                        return
                    }
                    if (adUnit != null && adUnit?.adUrl != null) {
                        // pageviewSent makes the pageview event go out once per instance across
                        // repeated loads, unless the builder already marked it as sent.
                        if (!pageviewSent) {
                            pageviewSent = true
                            Analytics.sendEvent(
                                activity, placement,
                                eventService,
                                AdHelper.createAdEvent(packageName, "", tagName, "pageview")
                            )
                        }
                        // An ad that is already held is shown instead of being requested again;
                        // otherwise the load result comes back through onAdLoaded or
                        // onAdFailedToLoad on this object.
                        if (rewardedAd == null) {
                            RewardedInterstitialAd.load(
                                activity, adUnit!!.adUrl!!,
                                AdManagerHelper.buildAdRequest(), this
                            )
                        } else {
                            showAd()
                        }
                    }
                } else {
                    // A disabled tag sends blocked_app with the config's reason, and no ad request
                    // is made.
                    Analytics.sendEvent(
                        activity, placement, eventService,
                        AdHelper.createAdEvent(
                            packageName, "", tagName, "blocked_app",
                            tagConfig?.reason
                        )
                    )
                }
            } else {
                // In the background, a retry in 5 seconds is posted only when retryEnabled is set;
                // because loadAd checks again, retries repeat every 5 seconds until the app is in
                // the foreground.
                scheduleRetry(5)
            }
        } catch (e: Exception) {
            logError(e, ErrorType.LOAD)
        }
    }

    private fun scheduleRetry(delaySeconds: Long) {
        // The delay is converted to milliseconds, so 5 becomes 5000.
        if (retryEnabled) AdHelper.getHandler().postDelayed(
            retryRunnable,
            delaySeconds * 1000
        )
    }

    private fun logError(e: Exception?, errorType: ErrorType, errorMessage: String? = null) {
        // Prefers the stack trace of e, then errorMessage, then an empty string.
        val actualError = e?.let { Log.getStackTraceString(it) } ?: errorMessage ?: ""
        Analytics.sendErrorLog(placement, errorService, ErrorLogDto(actualError, tagName))
        Analytics.sendEvent(
            activity, placement,
            eventService,
            AdHelper.createAdEvent(
                packageName, "", tagName, "error",
                errorType = errorType.code
            )
        )
    }

    /**
     * A failed load clears the stored ad so a later loadAd makes a new request, and the error is
     * converted before the listener gets it.
     */
    override fun onAdFailedToLoad(adError: LoadAdError) {
        Log.e(tag, "GAM Ad failed to load $adError")
        rewardedAd = null
        listener.onAdFailedToLoad(AdHelper.toAdErrorInfo(adError))
    }

    fun cancelRetry() {
        AdHelper.getHandler().removeCallbacks(retryRunnable)
    }

    fun onResume() {
        // Does nothing unless reloadOnResume is set; a pending retry is cancelled first so loadAd
        // doesn't also run from the handler.
        if (reloadOnResume) {
            cancelRetry()
            loadAd()
        }
    }

    /**
     * Fluent setters pass values to BaseBannerAd and return the builder. mListener is lateinit, so
     * build() without withListener throws UninitializedPropertyAccessException when the
     * constructor reads it.
     */
    open class Builder : BaseBannerAd() {
        lateinit var mListener: RewardedAdListener
        open fun setEnvironment(environment: String): Builder {
            super.assignEnvironment(environment)
            return this
        }

        open fun withTagName(tagName: String): Builder {
            super.assignTagName(tagName)
            return this
        }

        open fun withActivity(activity: Activity): Builder {
            super.assignActivity(activity)
            return this
        }

        open fun withMediation(mediationFlag: Boolean): Builder {
            super.assignMediation(mediationFlag)
            return this
        }

        open fun withListener(listener: RewardedAdListener): Builder {
            this.mListener = listener
            return this
        }

        open fun build(): RewardedInterstitialLoader {
            return RewardedInterstitialLoader(this)
        }
    }

    /**
     * The ad is stored and shown right away, and only after showAd returns is the listener told
     * that it loaded.
     */
    override fun onAdLoaded(rewardedAd: RewardedInterstitialAd) {
        super.onAdLoaded(rewardedAd)
        this.rewardedAd = rewardedAd
        showAd()
        listener.onAdLoaded()
    }
}
