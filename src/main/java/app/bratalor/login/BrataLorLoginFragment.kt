/*
 * Runs a loading screen that fills a progress bar while login metadata and billing data load, then
 * shows a styled result count and a continue button that starts the purchase flow on the host
 * activity. Two observed LiveData sources, the view model state and the shared billing state, both
 * call updateUi, which reads the current values of both and picks the error view, the loader, or a
 * purchase-state view. animateProgress drives the bar on a timeline kept in elapsed-realtime
 * timestamps, which are saved across recreation. When the bar reaches max after a result arrives,
 * it hands over to showResults.
 */
package app.bratalor.login

import app.bratalor.login.BrataLorLoginViewModel as BrataLorLoginFragmentViewModel
import android.animation.TimeInterpolator
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.Editable
import android.text.Html
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.Toast
import androidx.annotation.UiThread
import androidx.core.text.HtmlCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModelProvider
import app.display.displayChildByIdAnimated
import app.listing.util.BaseBindingFragment
import app.listing.util.viewBinding
import app.report.CrashReporter
import app.util.isFragmentGone
import app.util.resolveFragmentThemeColor
import app.util.setOnDetachedListener
import com.dormezo.activities.premium_sync_login.BrataLorLoginActivity
import com.dormezo.general.enums.PrePurchaseScreen
import com.dormezo.in_app_billing.InAppBillingHelper
import com.dormezo.syncmeapp.R
import com.dormezo.syncmeapp.databinding.ActivityBrataLorLoginBinding
import com.dormezo.utils.PhoneUtil
import com.dormezo.utils.analytics.AnalyticsService
import kotlin.math.absoluteValue
import org.xml.sax.XMLReader
import purchase.PurchaseViewModel

class BrataLorLoginFragment : BaseBindingFragment(R.layout.activity_premium_sync__login) {
    companion object {
        /**
         * Results below this count, including a missing metadata object, show the
         * not-enough-results view instead of the count title.
         */
        private const val MIN_RESULTS_COUNT = 5
        /**
         * Bundle keys for the elapsed-realtime timestamps, so a recreated fragment resumes the
         * progress timeline instead of restarting it.
         */
        private const val SAVED_STATE_STARTED_LOADING_ELAPSED_TIME = "SAVED_STATE_STARTED_LOADING_ELAPSED_TIME"
        private const val SAVED_STATE_GOT_RESULT_ELAPSED_TIME = "SAVED_STATE_GOT_RESULT_ELAPSED_TIME"
        private const val SAVED_STATE_ON_MAX_PROGRESS_ELAPSED_TIME = "SAVED_STATE_ON_MAX_PROGRESS_ELAPSED_TIME"
    }

    /**
     * Styles only the count digits inside the results title. The title text carries the count
     * followed by an empty bc marker tag, so when bc closes, the count ends exactly at
     * output.length. For example, output "Found 12" with countText "12" gives start 8 - 2 = 6.
     */
    private class ResultsTagHandler(
            private val countText: String,
            private val textSize: Int,
            private val textColor: Int
    ) : Html.TagHandler {

        /**
         * Start index of the count in output; it stays 0 if no bc tag is reported.
         */
        private var bcTagStart = 0

        private fun <T : Any> Editable.setSpan(what: T, start: Int, end: Int) {
            setSpan(what, start, end, 0)
        }

        /**
         * The spans are applied at the closing html tag, after all text has been appended to
         * output. Every other tag is ignored.
         */
        override fun handleTag(opening: Boolean, tag: String, output: Editable, xmlReader: XMLReader) {
            if (tag == "bc") {
                if (!opening) {
                    bcTagStart = output.length - countText.length
                }
            } else if (tag == "html") {
                if (!opening) {
                    output.setSpan(AbsoluteSizeSpan(textSize), bcTagStart, bcTagStart + countText.length)
                    output.setSpan(ForegroundColorSpan(textColor), bcTagStart, bcTagStart + countText.length)
                }
            }
        }
    }

    private val binding by viewBinding(ActivityBrataLorLoginBinding::bind)
    /**
     * Both view models are assigned in onViewCreated; touching them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: BrataLorLoginFragmentViewModel
    private lateinit var inAppBillingActivityViewModel: PurchaseViewModel
    /**
     * In these three timestamps, 0L means "not recorded yet", and the branches in updateUi and
     * animateProgress test for that.
     */
    private var startedLoadingElapsedTime = 0L
    private var gotResultElapsedTime = 0L
    private var onMaxProgressElapsedTime = 0L
    /**
     * Starts as null so the first setAnimating call, with either value, is always applied.
     */
    private var animationEnabled: Boolean? = null
    private lateinit var premiumPhotosRandomizer: PremiumPhotosAnimator

    /**
     * Always reconnects billing. Only in the view model's Loading state does it also reset the bar
     * and clear the start time, so that updateUi stamps a fresh start and the slow timeline begins
     * again, and then refetch metadata.
     */
    private fun onRetryClick(view: View) {
        inAppBillingActivityViewModel.connectBilling()

        if (isInitialLoading()) {
            binding.progressBar.progress = 0
            startedLoadingElapsedTime = 0L
            viewModel.fetchMetadata()
        }
    }

    @UiThread
    private fun setAnimating(enable: Boolean) {
        // Repeated calls with the same value are no-ops, so the many updateUi passes do not
        // restart the animator.
        if (animationEnabled == enable) {
            return
        }

        animationEnabled = enable

        premiumPhotosRandomizer.setAnimationEnabled(enable)

        if (enable) {
            animateProgress()
        } else {
            // Cancelling leaves the bar at whatever progress it last reached.
            binding.progressBar.animate().cancel()
        }
    }

    private fun animateProgress() {
        // Cancels first so that only one animator at a time writes to the bar.
        binding.progressBar.animate().cancel()

        if(!isAdded){
            return
        }

        val max = binding.progressBar.max
        val currentProgress = binding.progressBar.progress
        val now = SystemClock.elapsedRealtime()
        val runningTime: Long = now - startedLoadingElapsedTime
        // Final phase: the bar is full and a result exists. The results show only once 500 ms have
        // passed since the result arrived. For example, a result 200 ms ago posts a retry after
        // 300 ms.
        if (binding.progressBar.progress >= max && gotResultElapsedTime != 0L) {
            val progressBarAnimTime = 500L
            val timeSinceResult = (now - gotResultElapsedTime)
            if (timeSinceResult >= progressBarAnimTime) {
                renderSuccessState()
            } else {
                Handler(Looper.getMainLooper()).postDelayed(
                        {
                            scheduleAnimateProgress()
                        },
                        progressBarAnimTime - timeSinceResult
                )
            }
            return
        }

        val progressAnimationDuration: Long
        val to: Float
        val interpolator: TimeInterpolator
        // After a result, the bar accelerates to max over 3 s. When current is at most max, to
        // equals max. For example, current 40 and max 100 gives 40 + 60 = 100.
        if (gotResultElapsedTime != 0L) {
            progressAnimationDuration = 3000L
            to = (currentProgress + (max - currentProgress).absoluteValue.toFloat())
            interpolator = object: AccelerateInterpolator() {
                override fun getInterpolation(input: Float): Float {
                    val normalized = super.getInterpolation(input)

                    // The interpolator runs on every frame, so it stops the animator once the
                    // fragment is gone rather than touching its views.
                    if (isFragmentGone) {
                        binding.progressBar.animate().cancel()
                        return normalized
                    }

                    // No view property is animated. This per-frame interpolator call is what
                    // actually moves the progress value.
                    binding.progressBar.progress = ((currentProgress.toFloat() + normalized * (to - currentProgress.toFloat()))).toInt()

                    return normalized
                }
            }
        } else {
            // Without a result, the bar follows a fixed timeline measured from
            // startedLoadingElapsedTime. It reaches 70% of max by 35 s and max by 60 s. For
            // example, at 10 s of running time it animates to 0.7 * max over 25 s. Past 60 s the
            // duration is 0 and the target is 0.
            when {
                runningTime < 35000L -> {
                    progressAnimationDuration = 35000L - runningTime
                    to = max * 0.7f
                }
                runningTime < 60000L -> {
                    progressAnimationDuration = 60000L - runningTime
                    to = max.toFloat()
                }
                else -> {
                    progressAnimationDuration = 0L
                    to = 0f
                }
            }

            interpolator = object: LinearInterpolator() {
                override fun getInterpolation(input: Float): Float {
                    val normalized = super.getInterpolation(input)
                    if (isFragmentGone) {
                        binding.progressBar.animate().cancel()
                        return normalized
                    }

                    binding.progressBar.progress = ((currentProgress.toFloat() + normalized * (to - currentProgress.toFloat()).absoluteValue)).toInt()

                    return normalized
                }
            }
        }

        // The end action re-enters animateProgress, chaining the phases. Each linear leg picks the
        // next time window, and the end of the accelerate leg reaches the full-bar check above.
        binding.progressBar.animate()
                .setInterpolator(interpolator)
                .setDuration(progressAnimationDuration)
                .withEndAction {
                    when (interpolator) {
                        is AccelerateInterpolator -> onAccelerateEnd()
                        else -> onLinearEnd()
                    }
                }
                .start()
    }

    /**
     * Re-enters animateProgress, which re-checks the elapsed time since the result before showing
     * results.
     */
    private fun scheduleAnimateProgress() {
        animateProgress()
    }

    private fun onAccelerateEnd() {
        animateProgress()
    }

    private fun onLinearEnd() {
        animateProgress()
    }

    private fun isBillingError(): Boolean {
        // Exhaustive over the billing states. A null value, meaning no state published yet, counts
        // as not an error.
        return when(InAppBillingHelper.liveData.value) {
            InAppBillingHelper.BillingState.ErrorBillingUnavailable, InAppBillingHelper.BillingState.ErrorConnecting, InAppBillingHelper.BillingState.ErrorGettingProducts -> true

            InAppBillingHelper.BillingState.Initializing, is InAppBillingHelper.BillingState.Loaded, InAppBillingHelper.BillingState.LoadingProducts, InAppBillingHelper.BillingState.LoadingPurchases, InAppBillingHelper.BillingState.SuccessLoadingProducts, null -> false
        }
    }

    private fun isInitialLoading(): Boolean {
        return viewModel.liveData.value == BrataLorLoginFragmentViewModel.State.Loading
    }

    /**
     * Casts to Success without a check. It relies on gotResultElapsedTime having been stamped only
     * while the state was Success; any other state throws.
     */
    private fun renderSuccessState() {
        showResults((viewModel.liveData.value as BrataLorLoginFragmentViewModel.State.Success))
    }

    @Suppress("SameParameterValue")
    private fun showResults(state: BrataLorLoginFragmentViewModel.State.Success) {
        // Moves the purchase area to the continue button and stops the bar and photo animation
        // before choosing which results view to show.
        binding.purchaseViewSwitcher.displayChildByIdAnimated(R.id.continueButton)
        setAnimating(false)

        val metadata = state.metadata
        val resultsCount = metadata?.totalCount ?: 0
        // The zero check is already covered by the MIN_RESULTS_COUNT comparison. A count of 0, 4,
        // or null metadata all lead here.
        if (metadata==null || resultsCount < MIN_RESULTS_COUNT || resultsCount == 0) {
            binding.viewSwitcher.displayChildByIdAnimated(R.id.notEnoughResultView)
        } else {
            val countTitle = resultsCount.toString()
            // The bc marker is placed right after the count text so that ResultsTagHandler can
            // find it. For example, count 12 passes "12<bc/>" into the format string.
            val resultsRawText = getString(R.string.activity_premium_sync__login__got_results_title, "$countTitle<bc/>")
            val textSize = resources.getDimensionPixelSize(R.dimen.activity_premium_sync__login__results_count_font_size)
            val textColor = resolveFragmentThemeColor(androidx.appcompat.R.attr.colorPrimary)

            val htmlFromHtml: Spanned = HtmlCompat.fromHtml(resultsRawText, HtmlCompat.FROM_HTML_MODE_LEGACY, null, ResultsTagHandler(countTitle, textSize, textColor))
            binding.resultTitleTextView.text = htmlFromHtml

            premiumPhotosRandomizer.loadSamplePhotos(metadata.sampleFriends, true)
            binding.viewSwitcher.displayChildByIdAnimated(R.id.gotResultsView)

            binding.continueButton.setOnClickListener {
                onResultsClick(it)
            }
        }
    }

    private fun onResultsClick(view: View) {
        // Ignores clicks that arrive after the fragment is gone. The cast on the next line assumes
        // the host is BrataLorLoginActivity.
        if (isFragmentGone) {
            return
        }

        val premiumActivity = (activity as BrataLorLoginActivity)
        premiumActivity.startPurchaseFlow()
    }

    /**
     * The central renderer, called on each change of either observed source. It reads the current
     * values rather than the emitted one. purchasingLiveData is not observed here, so purchase
     * states are only rendered when one of the other two sources changes.
     */
    private fun updateUi() {
        val inAppBillingState = InAppBillingHelper.liveData.value
        val purchasingState = InAppBillingHelper.purchasingLiveData.value
        val loginState = viewModel.liveData.value
        val hasError = isBillingError()

        // The view model's Loading state and any billing error both land on the error container,
        // after the bar is stopped and reset to 0.
        if (isInitialLoading() || hasError) {
            setAnimating(false)
            binding.progressBar.progress = 0

            val ctx = activity!!
            val isInternetOn = PhoneUtil.isInternetOn(ctx)

            // Billing errors are tracked with the connectivity flag, to both analytics and the
            // crash log.
            if (hasError) {
                val errorToTrack = AnalyticsService.PurchaseTrackingErrorEvent.PURCHASE_NOT_FETCHED_FROM_GOOGLE
                AnalyticsService.trackPurchaseTrackingEvent(errorToTrack, isInternetOn.toString())
                CrashReporter.log("BrataLorLoginFragment $errorToTrack isInternetOn?$isInternetOn")
            }

            // When offline, the user only gets a toast. When online with a billing error, the host
            // activity is finished. The error container is shown in both cases.
            if (!isInternetOn) {
                Toast.makeText(ctx, R.string.com_dormezo_no_internet_connection_toast, Toast.LENGTH_SHORT).show()
            } else if (hasError){
                ctx.finish()
            }
            binding.viewSwitcher.displayChildByIdAnimated(R.id.errorContainer)
        } else {
            // Both metadata and billing data are ready, so the accelerate phase begins.
            if (loginState is BrataLorLoginFragmentViewModel.State.Success && inAppBillingState is InAppBillingHelper.BillingState.Loaded) {
                binding.viewSwitcher.displayChildByIdAnimated(R.id.loaderContainer)
                setAnimating(true)

                // The result time is stamped only once, so later updateUi passes do not push back
                // the 500 ms wait before results show.
                if (gotResultElapsedTime == 0L) {
                    gotResultElapsedTime = SystemClock.elapsedRealtime()
                }
                // Called explicitly because setAnimating returns early when the animation is
                // already on. This restarts the running linear leg on the accelerate path.
                animateProgress()
            }
            else {
                when (purchasingState) {
                    is InAppBillingHelper.PurchasingState.Purchasing -> {
                        binding.purchaseViewSwitcher.displayChildByIdAnimated(R.id.purchaseProgressBar)
                    }
                    is InAppBillingHelper.PurchasingState.ErrorPurchasingUserCancelled -> {
                        binding.purchaseViewSwitcher.displayChildByIdAnimated(R.id.continueButton)
                        activity!!.finish()
                    }
                    is InAppBillingHelper.PurchasingState.ErrorPurchasingProduct -> {
                        val ctx = activity!!
                        val isInternetOn = PhoneUtil.isInternetOn(ctx)

                        // Purchase failures are tracked with the billing response code and debug
                        // message only when online; offline failures just show the connectivity
                        // toast. In both cases the continue button comes back.
                        if (!isInternetOn) {
                            Toast.makeText(ctx, R.string.com_dormezo_no_internet_connection_toast, Toast.LENGTH_SHORT).show()
                        } else {
                            val data = "billingResult: responseCode:" + purchasingState.billingResult.getResponseCode() + " debugMessage:" + purchasingState.billingResult.getDebugMessage()
                            AnalyticsService.trackGeneralEvent(AnalyticsService.GeneralEvent.PURCHASE_ERROR, data)
                            Toast.makeText(ctx, R.string.error_toast__failed_to_purchase_premium, Toast.LENGTH_SHORT).show()
                        }

                        binding.purchaseViewSwitcher.displayChildByIdAnimated(R.id.continueButton)
                    }
                    is InAppBillingHelper.PurchasingState.SucceededPurchasingProduct -> {
                        // Flattens the product ids of all successful purchases into a set, so each
                        // id is tracked once. For example, two purchases that both contain "x"
                        // produce one event.
                        val productsIds = purchasingState.successfulPurchases
                                .asSequence()
                                .map { it.products }
                                .flatten()
                                .toSet()

                        productsIds.forEach {
                            AnalyticsService.trackPremiumEvent(
                                    AnalyticsService.PremiumEvent.PURCHASE_SUCCESS,
                                    PrePurchaseScreen.PREMIUM_SYNC_LOGIN_ACTIVITY,
                                    it
                            )
                        }
                    }
                    else -> {
                        // The start time is stamped only once, on the first pass that shows the
                        // loader, and the linear timeline in animateProgress is measured from it.
                        if (startedLoadingElapsedTime == 0L) {
                            startedLoadingElapsedTime = SystemClock.elapsedRealtime()
                        }
                        binding.viewSwitcher.displayChildByIdAnimated(R.id.loaderContainer)

                        setAnimating(true)
                    }
                }

            }
        }
    }

    /**
     * Both close buttons end the host activity rather than just popping this fragment.
     */
    private fun onCloseClick(view: View) {
        activity!!.finish()
    }

    private fun onBackClick(view: View) {
        activity!!.finish()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Hands activity results to the view model, which decides what to do with each request
        // code.
        viewModel.handleActivityResult(requestCode, resultCode, data)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putLong(SAVED_STATE_STARTED_LOADING_ELAPSED_TIME, startedLoadingElapsedTime)
        outState.putLong(SAVED_STATE_GOT_RESULT_ELAPSED_TIME, gotResultElapsedTime)
        outState.putLong(SAVED_STATE_ON_MAX_PROGRESS_ELAPSED_TIME, onMaxProgressElapsedTime)
    }

    override fun onViewCreated(rootView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(rootView, savedInstanceState)

        // A fresh start clears any purchasing state left over from earlier and tracks that the
        // screen was shown. A recreated fragment instead restores its timestamps.
        if (savedInstanceState == null) {
            InAppBillingHelper.purchasingLiveData.value = null
            AnalyticsService.trackBrataLorEvent(AnalyticsService.BrataLorEvent.SHOWN_PREMIUM_SYNC_LOGIN_FRAGMENT)
        } else {
            startedLoadingElapsedTime = savedInstanceState.getLong(SAVED_STATE_STARTED_LOADING_ELAPSED_TIME)
            gotResultElapsedTime = savedInstanceState.getLong(SAVED_STATE_GOT_RESULT_ELAPSED_TIME)
            onMaxProgressElapsedTime = savedInstanceState.getLong(SAVED_STATE_ON_MAX_PROGRESS_ELAPSED_TIME)
        }

        // Must exist before any updateUi pass, since setAnimating calls into it.
        premiumPhotosRandomizer = PremiumPhotosAnimator(
                activity = null,
                fragment = this,
                leftPhotoImageView = binding.leftPhotoImageView,
                rightPhotoImageView = binding.rightPhotoImageView,
                middlePhotoImageView = binding.middlePhotoImageView,
                lottieProgressBarView = binding.lottieProgressBarView,
                spinningProgressView = binding.spinningProgressView
        )

        // the billing view model is scoped to this fragment and gets its SavedStateHandle from it
        inAppBillingActivityViewModel = ViewModelProvider(this, SavedStateViewModelFactory(activity!!.application, this)).get(PurchaseViewModel::class.java)
        // Scoped to this fragment, so it survives configuration changes but not the fragment
        // itself.
        viewModel = ViewModelProvider(this).get(BrataLorLoginFragmentViewModel::class.java)

        // Starts loading before the observers are attached. The observers then render the current
        // state once the view lifecycle becomes active.
        viewModel.loadIfNeeded()
        viewModel.liveData.observe(viewLifecycleOwner, Observer {
            updateUi()
        })

       InAppBillingHelper.liveData.observe(viewLifecycleOwner, Observer {
            updateUi()
        })

        binding.closeButton.setOnClickListener {
            onCloseClick(it)
        }

        binding.notEnoughResultCloseButton.setOnClickListener {
            onBackClick(it)
        }

        binding.tryAgainButton.setOnClickListener {
            onRetryClick(it)
        }

        // Stops the animation when the root view leaves the window. It skips this once the
        // fragment's view is already null, because the binding would no longer be usable.
        binding.root.setOnDetachedListener {
            if (view == null) {
                return@setOnDetachedListener
            }

            setAnimating(false)
        }
    }
}
