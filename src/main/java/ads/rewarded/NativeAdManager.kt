/*
 * Loads a Google native ad for one tag, binds it into an optional template view, and reports each
 * step to analytics services. Construction copies the builder's settings, sends a "loaded" event
 * and registers a foreground listener. On each foreground callback the tag config is fetched, and
 * a successful fetch starts loadNativeAd. loadNativeAd checks the foreground and blocked-tag
 * state, takes the first ad unit, and builds an AdLoader whose callbacks forward to the
 * AdEventListener and send match and impression events. Load failures, or loads attempted in the
 * background, post a five-second retry when retries are enabled.
 */
package ads.rewarded

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.Log
import androidx.annotation.ColorRes
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import kotlin.properties.Delegates
import ads.banner.BaseBannerAd
import ads.dto.AdUnitsItem
import ads.dto.ErrorLogDto
import ads.dto.GetTagConfigDto
import ads.dto.VdoAdError
import ads.listeners.AdEventListener
import ads.listeners.ForegroundListener
import ads.network.ServiceFactory
import style.NativeAdStyle
import ads.util.AdAspectRatio
import ads.util.AdHelper
import ads.util.Analytics
import ads.util.ErrorSource
import ads.util.ErrorType
import ads.util.TagConfigFetcher
import app.ads.AdManagerHelper
import vdo.ai.android.core.nativeAd.TemplateView
import vdo.ai.android.core.networking.RetrofitService

/**
 * The builder's lateinit fields mNativeAdOptions and mListener must be set before build. Otherwise
 * reading them in init throws UninitializedPropertyAccessException, and an unset background throws
 * IllegalStateException.
 */
open class NativeAdManager(builder: Builder) {
    private val logTag: String = NativeAdManager::class.java.simpleName
    private val context: Context
    private val packageName: String
    private val adUnitId: String
    private val tagName: String
    private val templateView: TemplateView?
    private val nativeAdOptions: NativeAdOptions
    private val listener: AdEventListener
    /**
     * Set from the config on every load attempt, and read by the event helpers for the partner in
     * bid info.
     */
    private var adUnit: AdUnitsItem? = null
    /**
     * Holds the currently bound ad so that it can be destroyed when a newer one replaces it.
     */
    private var nativeAd: NativeAd? = null
    /**
     * Stays null until the first config fetch succeeds. Until then, loadNativeAd returns at once,
     * so retries posted earlier do nothing.
     */
    private var tagConfig: GetTagConfigDto? = null

    private val configService: RetrofitService
    private val eventService: RetrofitService
    private val errorService: RetrofitService

    private val backgroundColor: Int
    private var mediationEnabled: Boolean = true
    private var retryEnabled: Boolean = true
    /**
     * Both flags start from the builder's values, so true there suppresses that event for this
     * instance. Once set, they are never reset.
     */
    private var pageViewSent: Boolean = false
    private var pageMatchSent: Boolean = false
    /**
     * A single runnable is reused, so every retry reruns loadNativeAd against whatever tagConfig
     * is current.
     */
    private val retryRunnable: Runnable = Runnable { loadNativeAd()}

    init {
        context = builder.context
        packageName = builder.context.packageName
        adUnitId = builder.adUnitId
        tagName = builder.tagName
        templateView = builder.templateView
        nativeAdOptions = builder.mNativeAdOptions
        listener = builder.mListener
        configService = ServiceFactory.getConfigService(context)
        eventService = ServiceFactory.getEventService(context)
        errorService = ServiceFactory.getErrorService(context)
        backgroundColor = builder.background
        mediationEnabled = builder.mediationEnabled
        retryEnabled = builder.retryEnabled
        pageViewSent = builder.pageViewSent
        pageMatchSent = builder.pageMatchSent
        Analytics.sendEvent(
            context,
            adUnitId,
            eventService,
            AdHelper.buildEventDto(packageName, "", tagName, "loaded")
        )

        // Each foreground report starts a fresh config fetch and then a fresh ad request. Repeated
        // foregrounding therefore replaces the shown ad.
        AdManagerHelper.initialize(context, object : ForegroundListener{
            override fun onForeground() {
                fetchTagConfig()
            }
        })
    }

    /**
     * The style is rebuilt on every bind from the background colour resource id. When templateView
     * is null, the ad is still kept in nativeAd but nothing is shown.
     */
    private fun bindNativeAd(nativeAd: NativeAd) {
        Log.e(getTag(), "GAM forNativeAd >>>>>>>>>>>")

        val nativeAdStyle = NativeAdStyle.NativeAdStyleBuilder()
            .withBackgroundColor(ColorDrawable(context.resources.getColor(backgroundColor)) )
            .build()
        templateView?.setStyles(nativeAdStyle)
        templateView?.setNativeAd(nativeAd)
    }

    private fun sendViewableImpression() {
        // The partner is null when no ad unit has been chosen yet. The event and the listener
        // callback still fire.
        val bid = AdHelper.createBidInfo(0, adUnit?.getPartner(), 0.5)
        Analytics.sendEvent(
            context,
            adUnitId,
            eventService,
            AdHelper.buildEventDto(
                packageName,
                "",
                tagName,
                "viewable_impression",
                bid = bid
            )
        )
        listener.onAdImpression()
    }

    /**
     * Called on every impression. pageview_match goes out only the first time per instance, while
     * ad_match is sent each time with the same bid.
     */
    private fun sendAdMatch() {
        val bid = AdHelper.createMediaBidInfo(0, adUnit?.getPartner(), 0.5, "VIDEO")

        if (!pageMatchSent) {
            pageMatchSent = true
            Analytics.sendEvent(
                context,
                adUnitId,
                eventService,
                AdHelper.buildEventDto(
                    packageName,
                    "",
                    tagName,
                    "pageview_match",
                    bid = bid
                )
            )
        }

        Analytics.sendEvent(
            context,
            adUnitId,
            eventService,
            AdHelper.buildEventDto(
                packageName,
                "",
                tagName,
                "ad_match",
                bid = bid
            )
        )
    }

    private fun fetchTagConfig() {
        TagConfigFetcher.fetchTagConfig(
            configService,
            packageName,
            tagName,
            object : TagConfigFetcher.TagConfigCallback {
                override fun onSuccess(tagConfigDto: GetTagConfigDto) {
                    tagConfig = tagConfigDto
                    loadNativeAd()
                }

                // A failed fetch is reported and passed to the listener, but no retry is
                // scheduled. The next attempt comes only from a later foreground callback.
                override fun onFailure(code: Int, errorMessage: String?) {
                    Log.e(getTag(), "onFailure >>>>> $errorMessage")
                    reportError(null, ErrorType.API_FAILURE, errorMessage)
                    val vdoAddErrInfo = VdoAdError(code, "", errorMessage, 0, "", ErrorSource.API)
                    listener.onAdFailed(vdoAddErrInfo)
                }
            }
        )
    }

    private fun loadNativeAd() {
        try {
            // Returns with no callback if no config has arrived yet.
            val tagConfig = tagConfig ?: return
            // When the app is not in the foreground, control goes to the else branch, which only
            // schedules a retry.
            if (AdHelper.isAppInForeground()) {
                val isAppBlocked = AdHelper.isTagDisabled(tagConfig = tagConfig)

                if (!isAppBlocked) {
                    // Only the first ad unit is used. An empty list makes get(0) throw, and that
                    // exception falls to the catch below as a LOAD error.
                    adUnit = tagConfig.adunits?.get(0)
                    val adUnitCode = adUnit?.getAdUrl()
                    // A missing or empty URL fails straight to the listener with no retry.
                    if (adUnitCode.isNullOrEmpty()) {
                        val vdoError = VdoAdError(0, "", "AdUnit not found", 0, "", ErrorSource.API)
                        listener.onAdFailed(vdoError)
                        return
                    }

                    // The URL was checked just above, so this elvis only narrows the type for
                    // AdLoader.
                    val adUnitUrl = adUnit?.getAdUrl() ?: return

                    // The pageview is sent once, before the first real request, and is not
                    // repeated on retries.
                    if (!pageViewSent) {
                        pageViewSent = true
                        Analytics.sendEvent(
                            context,
                            adUnitId,
                            eventService,
                            AdHelper.buildEventDto(
                                packageName,
                                "",
                                tagName,
                                "pageview"
                            )
                        )

                    }

                    val adLoader = AdLoader.Builder(context, adUnitUrl)
                        .forNativeAd {
                            // The previous ad is destroyed before the new one takes its place, so
                            // only one native ad is held at a time.
                            nativeAd?.destroy()
                            nativeAd = it
                            bindNativeAd(it)
                        }.withAdListener(object : AdListener(){
                            override fun onAdClicked() {
                                super.onAdClicked()
                                getTag()
                                listener.onAdClicked()
                            }

                            override fun onAdClosed() {
                                super.onAdClosed()
                                getTag()
                                listener.onAdClosed()
                            }

                            override fun onAdFailedToLoad(adError: LoadAdError) {
                                Log.e(getTag() ,"GAM Ad failed to load $adError")
                                // The retry is posted before the listener is told, so a listener
                                // that fails to return does not stop the retry.
                                scheduleRetry(5)
                                listener.onAdFailed(AdHelper.toAdErrorInfo(adError))
                            }

                            override fun onAdImpression() {
                                super.onAdImpression()
                                getTag()
                                // ad_match (and the first pageview_match) is sent before
                                // viewable_impression, which in turn notifies the listener.
                                sendAdMatch()
                                sendViewableImpression()
                            }

                            override fun onAdLoaded() {
                                super.onAdLoaded()
                                getTag()
                                listener.onAdLoaded()
                            }
                        })
                        .withNativeAdOptions(nativeAdOptions)
                        .build()

                    adLoader.loadAd(
                        /**
                         * @param AdRequest is used for loading ad
                         */
                        AdManagerHelper.buildAdRequest()
                    )

                } else {
                    // A blocked tag sends only this event: the listener gets no callback and no
                    // retry is scheduled.
                    Analytics.sendEvent(
                        context,
                        adUnitId,
                        eventService,
                        /**
                         * @event if the app is blocked via tag
                         */
                        AdHelper.buildEventDto(
                            packageName,
                            "",
                            tagName,
                            "blocked_app",
                            reason = tagConfig.reason
                        )
                    )
                }

            } else {
                // The returned tag is discarded. Only the retry has an effect here.
                getTag()
                scheduleRetry(5)
            }
        } catch (e: Exception) {
            // Any exception during the load setup is logged as a LOAD error and reported to the
            // listener as an API-sourced failure.
            reportError(e, ErrorType.LOAD)
            listener.onAdFailed(VdoAdError(0, "", e.message, 0, "", ErrorSource.API))
        }
    }

    /**
     * Seconds are converted to milliseconds, so 5 posts the runnable after 5000 ms. When
     * retryEnabled is false, nothing is posted and loading stops after a failure.
     */
    private fun scheduleRetry(seconds: Long) {
        if (retryEnabled) {
            AdHelper.getHandler().postDelayed(retryRunnable, seconds * 1000)
        }
    }

    private fun reportError(exception: Exception?, errorType: ErrorType, errorMsg: String? = null) {
        // An exception's stack trace takes priority, then the given message, and otherwise an
        // empty string. For example, a fetch failure with message "timeout" logs "timeout".
        val stackTrace = when {
            exception != null -> Log.getStackTraceString(exception)
            errorMsg == null -> ""
            else -> errorMsg
        }
        // Two records go out per error: the text to the error service and an "error" event
        // carrying the error type's code.
        Analytics.sendErrorLog(adUnitId, errorService, ErrorLogDto(stackTrace, tagName))
        Analytics.sendEvent(
            context,
            adUnitId,
            eventService,
            /**
             * @event reason of error
             */
            AdHelper.buildEventDto(
                packageName,
                "",
                tagName,
                "error",
                errorCode = errorType.code
            )
        )
    }

    /**
     * Used as the log tag, and open so that subclasses can log under their own name.
     */
    protected open fun getTag(): String = logTag

    open class Builder : BaseBannerAd() {
        /**
         * Has no default, so withBackground must be called before build or init throws.
         */
        var background: Int by Delegates.notNull()
        var templateView : TemplateView? = null
            private set
        lateinit var mNativeAdOptions: NativeAdOptions
        lateinit var mListener: AdEventListener


        /**
         * This is the only setter shown for mNativeAdOptions, so it is needed before build. Video
         * starts muted, and the media aspect ratio comes from the given value.
         */
        open fun withAspectRatio(aspectRatio: AdAspectRatio) = apply {
            mNativeAdOptions = NativeAdOptions.Builder()
                .setVideoOptions(VideoOptions.Builder().setStartMuted(true).build())
                .setMediaAspectRatio(aspectRatio.ratio).build()
        }

        open fun withMediation(mediation: Boolean) = apply { mediationEnabled = mediation }

        open fun withTagName(tag: String) = apply { tagName = tag }

        open fun withContext(context: Context) = apply { this.context = context }

        open fun withListener(listener: AdEventListener) = apply { mListener = listener }

        open fun withEnvironment(environment: String) = apply { this.environment = environment }

        open fun withBackground(@ColorRes color: Int) = apply { background = color }

        open fun withTemplateView(view: TemplateView) = apply { templateView = view }

        /**
         * Constructing the manager immediately sends the "loaded" event and registers for
         * foreground callbacks, so the builder must be complete first.
         */
        open fun build(): NativeAdManager = NativeAdManager(this)
    }

}
