/*
 * Loads one Google Mobile Ads native ad for the given ad unit, inflates one of several layouts for
 * it and hands the view to the host through AdWidget. Progress is published on a BehaviorSubject.
 * loadAd calls requestAd, which emits Loading. The AdLoader then calls onAdLoaded, which stores
 * the ad, builds the view and emits Loaded, while listener callbacks emit Error or Clicked. Each
 * Loaded arms an hourly timer that releases the current ad and view and requests a new one.
 * destroy stops that timer, marks the widget destroyed so a late ad is thrown away, and releases
 * the ad and view.
 */
package ads

import android.content.Context
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.annotation.DimenRes
import ads.AdWidget.LoadState
import app.ui.binding.AfterCallNativeAdBinding
import app.ui.binding.AfterCallNativeAdNarrowMediaBinding
import app.ui.binding.AfterCallNativeAdWideMediaBinding
import app.ui.binding.ActivityAfterCallNativeAdWithWideMediaPrimaryTemplateBinding
import app.ui.binding.ActivityAfterCallNativeAdBinding
import app.ui.binding.NativeAdNarrowMediaBinding
import app.prefs.RemoteConfig
import app.util.setDrawableOrHide
import app.util.setRatingOrHide
import app.util.setTextOrHide
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.gms.ads.nativead.forNativeAd
import com.dormezo.ads_new.AdType
import com.dormezo.syncmeapp.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit

/**
 * Holds at most one native ad and its view at a time; the view is null until an ad has loaded and
 * been inflated.
 */
@Suppress("EXPERIMENTAL_API_USAGE")
class NativeAdWidget(
    private val adType: AdType,
    context: Context
) : AdWidget(context) {

    /**
     * inflateAdView picks the binding from RemoteConfig.afterCallNativeAdLayout by matching it
     * against these entries. Each entry pairs a string with a dimension resource for the ad
     * container.
     */
    enum class AdTemplate(val remoteConfigValue: String, @DimenRes val containerSizeResId: Int) {
        OriginalTemplate("original template", R.dimen.after_call_native_ad_height),
        PrimacyColorTemplate("primary color template", R.dimen.after_call__primary_color_template__native_ad_height),
    }

    /**
     * Owned by this widget: releaseAd destroys it and sets it to null before any reload.
     */
    private var nativeAd: NativeAd? = null
    /**
     * NativeAdView inflated for nativeAd; inflateAdView links the two.
     */
    private var adView: NativeAdView? = null
    /**
     * Set by destroy so that an ad arriving afterwards is destroyed at once. requestAd sets it
     * back to false, so a later loadAd brings the widget back to life.
     */
    private var destroyed = false
    /**
     * Replays the latest state to each new subscriber, and loadAd reads its current value
     * directly.
     */
    private val stateSubject = BehaviorSubject.create<LoadState>()
    override fun getStates(): Observable<LoadState> = stateSubject
    /**
     * Holds only the hourly reload subscription created in init.
     */
    private val disposables = CompositeDisposable()
    override fun isEnabled() = true

    init {
        // Seeded before anything subscribes, so the first loadAd passes its Idle check and early
        // subscribers see Idle at once.
        stateSubject.onNext(LoadState.Idle)

        // Once an ad is loaded, reload it every hour
        stateSubject
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .filter { it == LoadState.Loaded }
            .switchMap {
                // switchMap restarts the timer on every Loaded, so a reload comes one hour after
                // the latest load: a load at 0:00 reloads at 1:00, and the Loaded that follows
                // moves the next reload to 2:00. Error and Clicked are filtered out and do not
                // cancel it, so after a failed reload the timer tries again an hour later.
                Observable.interval(
                    /* initialDelay= */ 1,
                    /* period= */ 1,
                    /* unit= */ TimeUnit.HOURS,
                    AndroidSchedulers.mainThread()
                ).doOnNext {
                    // The old ad and view are destroyed and detached before the new request, so
                    // the host must read getAdView again after the next Loaded.
                    releaseAd()
                    requestAd()
                }
            }
            .subscribe()
            .addTo(disposables)

    }

    /**
     * Null before the first load and while a reload is running, because releaseAd clears it before
     * requestAd.
     */
    override fun getAdView(): View? = adView

    override fun loadAd() {
        // Calls made while Loading, Loaded or Clicked are ignored, so repeated calls never start a
        // second request; after Clicked only the timer can reload.
        if (stateSubject.value == LoadState.Idle || stateSubject.value == LoadState.Error) {
            requestAd()
        }
    }

    /**
     * The native ad needs no lifecycle forwarding here, so pause and resume do nothing.
     */
    override fun pause() {
        //no-op
    }

    override fun resume() {
        //no-op
    }

    /**
     * The timer is cleared first so it cannot start a new request during or after teardown.
     */
    override fun destroy() {
        disposables.clear()
        destroyed = true
        releaseAd()
    }

    /**
     * Does nothing for fields that are already null, so calling it twice has no further effect.
     */
    private fun releaseAd() {
        nativeAd?.destroy()
        nativeAd = null

        // Removing the view from its parent keeps a destroyed ad view from staying on screen.
        adView?.let { adView ->
            adView.destroy()
            (adView.parent as? ViewGroup)?.removeView(adView)
        }

        adView = null
    }

    /**
     * Builds a new AdLoader on each call; the result arrives through onAdLoaded or the listener
     * below.
     */
    private fun requestAd() {
        destroyed = false
        stateSubject.onNext(LoadState.Loading)

        val builder = AdLoader.Builder(context, adType.adUnitId)

        builder
            .forNativeAd(::onAdLoaded)
            .withAdListener(object : AdListener() {
                // Only calls super; impressions do not change the state.
                override fun onAdImpression() {
                    super.onAdImpression()
                }

                // Emitting Error lets loadAd start a request again.
                override fun onAdFailedToLoad(errorCode: Int) {
                    super.onAdFailedToLoad(errorCode)
                    stateSubject.onNext(LoadState.Error)
                }

                // Clicked is published for subscribers but blocks loadAd, as noted at loadAd.
                override fun onAdClicked() {
                    super.onAdClicked()
                    stateSubject.onNext(LoadState.Clicked)
                }
            })
            .withNativeAdOptions(
                NativeAdOptions.Builder()
                    .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE)
                    .setVideoOptions(VideoOptions.Builder()
                        .setStartMuted(true)
                        .build())
                    .build()
            )
            .build()
            .loadAd(AdRequest.Builder().build())
    }

    private fun onAdLoaded(newAd: NativeAd) {
        // A request still running when destroy was called can deliver here later; the ad is
        // destroyed instead of being shown.
        if (destroyed) {
            newAd.destroy()
            return
        }
        // Stored before inflating because inflateAdView reads nativeAd.
        nativeAd = newAd
        inflateAdView()
        // Emitted only after the view exists, so a subscriber that reacts to Loaded gets a
        // non-null getAdView.
        stateSubject.onNext(LoadState.Loaded)
    }

    /**
     * Chooses the layout from three inputs: whether the ad has media content, its aspect ratio,
     * and the remote-config template. Then it registers the asset views on the NativeAdView and
     * fills them.
     */
    private fun inflateAdView() {
        val ad = nativeAd ?: return
        // The theme wrapper makes the inflated views resolve AppTheme_Material attributes,
        // whatever theme the widget's context has.
        val inflater =
            LayoutInflater.from(ContextThemeWrapper(context, R.style.AppTheme_Material))

        val adMediaContent = ad.mediaContent

        val template = RemoteConfig.instance.afterCallNativeAdLayout

        if (adMediaContent != null) {
            when {
                // Ratios of 1 or more (landscape 1.91 or square 1.0), and a ratio of 0 or below,
                // use the wide layouts; a portrait ratio such as 0.75 uses the narrow ones. Only
                // the narrow layouts register a star rating view.
                adMediaContent.aspectRatio >= 1 || adMediaContent.aspectRatio <= 0 -> when (template) {
                    AdTemplate.OriginalTemplate -> {
                        val binding =
                                AfterCallNativeAdWideMediaBinding.inflate(inflater)
                        binding.iconImageView.also { iconImageView ->
                            binding.nativeAdView.iconView = iconImageView
                        }
                        binding.headlineTextView.also { headlineTextView ->
                            binding.nativeAdView.headlineView = headlineTextView
                        }
                        binding.bodyTextView.also { bodyTextView ->
                            binding.nativeAdView.bodyView = bodyTextView
                        }
                        binding.callToActionButton.also { callToActionButton ->
                            binding.nativeAdView.callToActionView = callToActionButton
                        }
                        binding.mediaView.also { mediaView ->
                            binding.nativeAdView.mediaView = mediaView
                        }

                        // The binding's NativeAdView becomes the widget's view; the views
                        // registered above are the asset views the SDK tracks.
                        adView = binding.nativeAdView
                    }
                    AdTemplate.PrimacyColorTemplate -> {
                        val binding = ActivityAfterCallNativeAdWithWideMediaPrimaryTemplateBinding.inflate(inflater)
                        binding.iconImageView.also { iconImageView ->
                            binding.nativeAdView.iconView = iconImageView
                        }
                        binding.headlineTextView.also { headlineTextView ->
                            binding.nativeAdView.headlineView = headlineTextView
                        }
                        binding.bodyTextView.also { bodyTextView ->
                            binding.nativeAdView.bodyView = bodyTextView
                        }
                        binding.callToActionButton.also { callToActionButton ->
                            binding.nativeAdView.callToActionView = callToActionButton
                        }
                        binding.mediaView.also { mediaView ->
                            binding.nativeAdView.mediaView = mediaView
                        }

                        adView = binding.nativeAdView
                    }
                }
                else -> when (template) {
                    AdTemplate.OriginalTemplate -> {
                        val binding = NativeAdNarrowMediaBinding.inflate(inflater)
                        binding.iconImageView.also { iconImageView ->
                            binding.nativeAdView.iconView = iconImageView
                        }
                        binding.headlineTextView.also { headlineTextView ->
                            binding.nativeAdView.headlineView = headlineTextView
                        }
                        binding.bodyTextView.also { bodyTextView ->
                            binding.nativeAdView.bodyView = bodyTextView
                        }
                        binding.callToActionButton.also { callToActionButton ->
                            binding.nativeAdView.callToActionView = callToActionButton
                        }
                        binding.mediaView.also { mediaView ->
                            binding.nativeAdView.mediaView = mediaView
                        }
                        binding.ratingBar.also { ratingBar ->
                            binding.nativeAdView.starRatingView = ratingBar
                        }

                        adView = binding.nativeAdView
                    }
                    AdTemplate.PrimacyColorTemplate -> {
                        val binding = AfterCallNativeAdNarrowMediaBinding.inflate(inflater)
                        binding.iconImageView.also { iconImageView ->
                            binding.nativeAdView.iconView = iconImageView
                        }
                        binding.headlineTextView.also { headlineTextView ->
                            binding.nativeAdView.headlineView = headlineTextView
                        }
                        binding.bodyTextView.also { bodyTextView ->
                            binding.nativeAdView.bodyView = bodyTextView
                        }
                        binding.callToActionButton.also { callToActionButton ->
                            binding.nativeAdView.callToActionView = callToActionButton
                        }
                        binding.mediaView.also { mediaView ->
                            binding.nativeAdView.mediaView = mediaView
                        }
                        binding.ratingBar.also { ratingBar ->
                            binding.nativeAdView.starRatingView = ratingBar
                        }

                        adView = binding.nativeAdView
                    }
                }
            }

            // Mutes any video the media reports, in addition to the start-muted option set in
            // requestAd.
            if (adMediaContent.hasVideoContent() || adMediaContent.videoController.hasVideoContent()) {
                adMediaContent.videoController.mute(true)
            }
        } else {
            // Without media content the layouts register no MediaView but do register a star
            // rating view.
            when (template) {
                AdTemplate.OriginalTemplate -> {
                    val binding = AfterCallNativeAdBinding.inflate(inflater)
                    binding.iconImageView.also { iconImageView ->
                        binding.nativeAdView.iconView = iconImageView
                    }
                    binding.headlineTextView.also { headlineTextView ->
                        binding.nativeAdView.headlineView = headlineTextView
                    }
                    binding.bodyTextView.also { bodyTextView ->
                        binding.nativeAdView.bodyView = bodyTextView
                    }
                    binding.ratingBar.also { ratingBar ->
                        binding.nativeAdView.starRatingView = ratingBar
                    }
                    binding.callToActionButton.also { callToActionButton ->
                        binding.nativeAdView.callToActionView = callToActionButton
                    }

                    adView = binding.nativeAdView
                }
                AdTemplate.PrimacyColorTemplate -> {
                    val afterLayoutBinding = ActivityAfterCallNativeAdBinding.inflate(inflater)

                    afterLayoutBinding.iconImageView.also { iconImageView ->
                        afterLayoutBinding.nativeAdView.iconView = iconImageView
                    }

                    afterLayoutBinding.headlineTextView.also { headlineTextView ->
                        afterLayoutBinding.nativeAdView.headlineView = headlineTextView
                    }

                    afterLayoutBinding.bodyTextView.also { bodyTextView ->
                        afterLayoutBinding.nativeAdView.bodyView = bodyTextView
                    }

                    afterLayoutBinding.ratingBar.also { ratingBar ->
                        afterLayoutBinding.nativeAdView.starRatingView = ratingBar
                    }

                    afterLayoutBinding.callToActionButton.also { callToActionButton ->
                        afterLayoutBinding.nativeAdView.callToActionView = callToActionButton
                    }

                    adView = afterLayoutBinding.nativeAdView

                }
            }
        }

        // The asset views are filled before the ad is attached, so the NativeAdView is given its
        // ad only once its content is set.
        adView?.let {
            populateAdView(it, ad)
            it.nativeAd = ad
        }
    }

    /**
     * Each asset view registered in inflateAdView gets its value through the app helpers, whose
     * names say they hide the view when the value is missing. The casts match the view types bound
     * above.
     */
    private fun populateAdView(adView: NativeAdView, ad: NativeAd) {
        adView.headlineView?.let {
            (it as TextView).setTextOrHide(ad.headline)
        }

        adView.bodyView?.let {
            (it as TextView).setTextOrHide(ad.body)
        }

        adView.callToActionView?.let {
            (it as Button).setTextOrHide(ad.callToAction)
        }

        adView.iconView?.let {
            (it as ImageView).setDrawableOrHide(ad.icon?.drawable)
        }

        // mediaView is null for the layouts without media, so this step is skipped there.
        adView.mediaView?.let {
            it.mediaContent = ad.mediaContent
        }

        // Only ratings in (0, 5] are kept: 4.5 stays 4.5, while 0.0, 6.0 or a missing rating
        // become null and go to setRatingOrHide as null.
        val starRating = ad.starRating
            ?.toFloat()
            ?.let { rating -> if (rating > 0f && rating <= 5f) /*valid*/rating else null }
        // The wide layouts register no starRatingView, so for them this step is skipped.
        adView.starRatingView?.let {
            (it as RatingBar).setRatingOrHide(starRating)
        }
    }

    /**
     * Stops the hourly reload but keeps the current ad and view. init is the only place the timer
     * is added, so after this the widget never reloads by itself again.
     */
    fun clearSubscriptions() {
        disposables.clear()
    }

}
