/*
 * Shows the progress of a contacts fetch run by BrataLorFetchingViewModel, and offers a sync
 * action, a retry action or a close action depending on the result. The LiveData observer reacts
 * to Loading, Error and Success states, while animateProgress drives a hand-written progress-bar
 * animation. Each animation's end action calls animateProgress again, so the bar keeps moving
 * until a result is shown. Two elapsed-realtime stamps decide which phase to animate: when loading
 * started and when the result arrived. Both stamps and the photo count are saved in the instance
 * state, so a recreated fragment continues the same timeline.
 */
package app.bratalor.login

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.LinearInterpolator
import androidx.lifecycle.ViewModelProvider
import app.collections.collectionSize
import app.display.displayChildByIdAnimated
import app.listing.util.BaseBindingFragment
import app.listing.util.ViewBindingDelegates
import app.util.setOnDetachedListener
import app.util.setTextOrHide
import com.dormezo.activities.sync.SyncActivity
import com.dormezo.sn_managers.premium.BrataLorManager
import com.dormezo.syncmeapp.R
import com.dormezo.syncmeapp.databinding.ActivityBrataLorFetchingBinding
import app.bratalor.login.BrataLorFetchingViewModel.State as PremiumVIPLiveDataState
import kotlin.math.abs

class BrataLorFetchingFragment : BaseBindingFragment(R.layout.activity_premium_sync__fetching) {
  private val binding by ViewBindingDelegates.viewBinding(this, ActivityBrataLorFetchingBinding::bind)

  private lateinit var viewModel: BrataLorFetchingViewModel

  /**
   * Elapsed-realtime stamps; 0 means "not yet". They are set once per run and reused, so the
   * timing survives observer re-delivery and recreation.
   */
  private var startedLoadingElapsedTime: Long = 0
  private var gotResultElapsedTime: Long = 0
  /** Only saved to and restored from the instance state. */
  private var onMaxProgressElapsedTime: Long = 0
  private var photosCount: Int = 0

  private lateinit var premiumPhotosRandomizer: PremiumPhotosAnimator

  /**
   * This is nullable so that the very first setAnimatingState call always applies, whichever value
   * it is given.
   */
  private var animating: Boolean? = null

  /**
   * Starts or stops the photo animation and the progress animation together. A repeated call with
   * the same value returns early, so an animation already running is not restarted.
   */
  private fun setAnimatingState(enable: Boolean) {
    if (animating == enable) return
    animating = enable
    premiumPhotosRandomizer.setAnimationEnabled(enable)

    if (enable) animateProgress()
    else binding.progressBar.animate().cancel()
  }

  /**
   * Picks one of three phases: result shown at max, result arrived below max, or still loading.
   * Any running bar animation is cancelled first so only one end action chains onward.
   */
  private fun animateProgress() {
    binding.progressBar.animate().cancel()
    if (!isAdded) return

    var progress = binding.progressBar.max.toFloat()
    val lastProgress = binding.progressBar.progress
    val now = SystemClock.elapsedRealtime()

    val timeLoadingElapsed = now - startedLoadingElapsedTime
    // The result has arrived and the bar is already at max. This is normally reached from the end
    // action after the 3-second fill.
    if (lastProgress == binding.progressBar.max && gotResultElapsedTime != 0L) {
      // keep the full progress visible for at least 500 ms after the result arrived
      val timeElapsedFromResult = now - gotResultElapsedTime
      if (timeElapsedFromResult >= 500) {
        showSuccessState()
      } else {
        // Re-checks once the remaining part of the 500 ms has passed. For example, if 200 ms have
        // elapsed, it re-checks after 300 ms.
        Handler(Looper.getMainLooper()).postDelayed(
            { retryAnimateProgress() },
            500 - timeElapsedFromResult
        )
      }
    } else if (gotResultElapsedTime != 0L) {
      // the result arrived before the progress reached max, so reach the max within 3 seconds
      progress = binding.progressBar.max.toFloat()
      val duration = 3 * 1000L
      binding.progressBar.animate()
          .setInterpolator(object : AccelerateInterpolator() {
            // The bar's progress is written inside the interpolator on every frame, using the
            // accelerated fraction. Example: last is 40, max is 100, fraction is 0.5, so progress
            // becomes 40 + 60 * 0.5 = 70.
            override fun getInterpolation(input: Float): Float {
              val realInput = super.getInterpolation(input)
              binding.progressBar.progress =
                  (lastProgress + abs(progress - lastProgress) * realInput).toInt()
              return realInput
            }
          })
          .setDuration(duration)
          .withEndAction {
            // On completion the bar is at max, so the next call takes the first branch and shows
            // success.
            onProgressAnimationEnd()
          }
          .start()
    } else {
      // while still loading, fake progress up to 70% within the first 35 seconds,
      // then up to the max by one minute.

      val duration: Long
      // Example: if 10 s have passed, the bar aims for 70% of max over the remaining 25 s. At 40
      // s, it aims for max over the remaining 20 s.
      if (timeLoadingElapsed < 0.5 * 70_000) {
        progress = binding.progressBar.max * 0.7f
        duration = (0.5 * 70_000).toLong() - timeLoadingElapsed
      } else if (timeLoadingElapsed < 60_000) {
        duration = 60_000L - timeLoadingElapsed
      } else {
        progress = 0F
        duration = 0
      }

      binding.progressBar.animate()
          .setInterpolator(object : LinearInterpolator() {
            override fun getInterpolation(input: Float): Float {
              val realInput = super.getInterpolation(input)
              binding.progressBar.progress =
                  (lastProgress + abs(progress - lastProgress) * realInput).toInt()
              return realInput
            }
          })
          .setDuration(duration)
          .withEndAction {
            // Re-enters animateProgress when the phase ends, so the next phase, or a result that
            // arrived meanwhile, is picked up.
            onProgressEndAction()
          }
          .start()
    }
  }

  private fun retryAnimateProgress() {
    animateProgress()
  }

  private fun onProgressAnimationEnd() {
    animateProgress()
  }

  private fun onProgressEndAction() {
    animateProgress()
  }

  private fun showSuccessState() {
    // This cast expects the current state to be Success. The path here needs gotResultElapsedTime
    // to be non-zero, and that value is set only for a Success state.
    showFetchedResult(viewModel.liveData.value as PremiumVIPLiveDataState.Success)
  }

  private fun showFetchedResult(state: PremiumVIPLiveDataState.Success) {
    binding.bottomViewSwitcher.displayChildByIdAnimated(R.id.doneView)

    val photos = state.list.orEmpty()
    // The photos from the result are passed to the animator, and the middle photo is left alone.
    // It is replaced with the done image below.
    premiumPhotosRandomizer.loadSamplePhotos(photos, changeMiddlePhotoToo = false)

    setAnimatingState(false)
    binding.spinningProgressView.visibility = View.GONE

    // A count of zero hides the description instead of showing a zero count.
    if (photosCount == 0) {
      binding.doneTextView.visibility = View.GONE
    } else {
      binding.doneTextView.text =
          getString(R.string.activity_premium_sync__fetching__done_desc, photosCount)
    }
    binding.middlePhotoImageView.setImageResource(R.drawable.activity_premium_sync__fetching__circle_done)
  }

  private fun onSyncClicked() {
    // Opens the sync screen and finishes the host activity, so going back does not return here.
    startActivity(Intent(activity!!, SyncActivity::class.java))
    activity!!.finish()
  }

  private fun onRetryClicked() {
    // Clearing the start stamp makes the next Loading state restart the fake-progress timeline
    // from now.
    binding.progressBar.progress = 0
    startedLoadingElapsedTime = 0
    viewModel.fetchContacts()
  }

  private fun onCloseClicked() {
    activity!!.finish()
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    outState.putLong(
        SAVED_STATE_STARTED_LOADING_ELAPSED_TIME,
        startedLoadingElapsedTime
    )
    outState.putLong(
        SAVED_STATE_GOT_RESULT_ELAPSED_TIME,
        gotResultElapsedTime
    )
    outState.putLong(
        SAVED_STATE_ON_MAX_PROGRESS_ELAPSED_TIME,
        onMaxProgressElapsedTime
    )
    outState.putInt(
        SAVED_STATE_PHOTOS_COUNT,
        photosCount
    )
  }

  override fun onViewCreated(rootView: View, savedInstanceState: Bundle?) {
    super.onViewCreated(rootView, savedInstanceState)
    // These times come from elapsedRealtime, which counts since boot, so restored stamps stay
    // comparable after recreation.
    if (savedInstanceState != null) {
      startedLoadingElapsedTime =
          savedInstanceState.getLong(SAVED_STATE_STARTED_LOADING_ELAPSED_TIME)
      onMaxProgressElapsedTime =
          savedInstanceState.getLong(SAVED_STATE_ON_MAX_PROGRESS_ELAPSED_TIME)
      photosCount = savedInstanceState.getInt(SAVED_STATE_PHOTOS_COUNT)
    }

    premiumPhotosRandomizer = PremiumPhotosAnimator(
        activity = null,
        fragment = this,
        leftPhotoImageView = binding.leftPhotoImageView,
        rightPhotoImageView = binding.rightPhotoImageView,
        middlePhotoImageView = binding.middlePhotoImageView,
        lottieProgressBarView = binding.lottieProgressBarView,
        spinningProgressView = binding.spinningProgressView,
    )

    viewModel = ViewModelProvider(this).get(BrataLorFetchingViewModel::class.java)
    viewModel.loadIfNeeded()
    // The result stamp is restored only when the ViewModel still holds a Success state. Otherwise
    // it stays 0, and a new result is timed afresh.
    if (viewModel.liveData.value is PremiumVIPLiveDataState.Success) {
      gotResultElapsedTime =
          savedInstanceState?.getLong(SAVED_STATE_GOT_RESULT_ELAPSED_TIME, 0) ?: 0
    }

    viewModel.liveData.observe(viewLifecycleOwner) { state ->
      if (state == PremiumVIPLiveDataState.Loading) {
        // The start stamp is kept if it is already set, whether restored or from an earlier
        // Loading state, so progress does not jump back.
        if (startedLoadingElapsedTime == 0L) startedLoadingElapsedTime = SystemClock.elapsedRealtime()
        binding.bottomViewSwitcher.displayChildByIdAnimated(R.id.loading_view)

        setAnimatingState(true)
        binding.spinningProgressView.visibility = View.VISIBLE
      } else if (state is PremiumVIPLiveDataState.Error) {
        binding.bottomViewSwitcher.displayChildByIdAnimated(R.id.errorContainer)

        // A server exception puts its error code into the message. Any other exception passes
        // null.
        val errorText = if (state.exception is BrataLorManager.BrataLorManagerServerException)
            getString(
                R.string.fragment_premium_sync_fetching__error,
                (state.exception as BrataLorManager.BrataLorManagerServerException).errorCode
            ) else null
        binding.errorCodeTextView.setTextOrHide(errorText)

        binding.progressBar.progress = 0

        setAnimatingState(false)
        binding.spinningProgressView.visibility = View.GONE
      } else if (state is PremiumVIPLiveDataState.Success) {
        // Success first keeps the loading view and finishes the progress animation. The done view
        // appears only later, via showSuccessState.
        binding.bottomViewSwitcher.displayChildByIdAnimated(R.id.loading_view)

        setAnimatingState(true)
        photosCount = state.list.collectionSize()
        if (gotResultElapsedTime == 0L) gotResultElapsedTime = SystemClock.elapsedRealtime()

        animateProgress()
      }
    }

    binding.bottomDoneView.setOnClickListener { onSyncClicked() }
    binding.bottomErrorView.setOnClickListener { onRetryClicked() }
    binding.closeButton.setOnClickListener { onCloseClicked() }

    // Stops the animations when the root view detaches. The view check skips this when the
    // fragment's view is already gone.
    binding.root.setOnDetachedListener {
      if (view == null) return@setOnDetachedListener
      binding.progressBar.animate().cancel()
      setAnimatingState(false)
    }
  }

  /**
   * These are the bundle keys used by onSaveInstanceState and onViewCreated.
   */
  companion object {
    private const val SAVED_STATE_STARTED_LOADING_ELAPSED_TIME = "SAVED_STATE_STARTED_LOADING_ELAPSED_TIME"
    private const val SAVED_STATE_GOT_RESULT_ELAPSED_TIME = "SAVED_STATE_GOT_RESULT_ELAPSED_TIME"
    private const val SAVED_STATE_ON_MAX_PROGRESS_ELAPSED_TIME = "SAVED_STATE_ON_MAX_PROGRESS_ELAPSED_TIME"
    private const val SAVED_STATE_PHOTOS_COUNT = "SAVED_STATE_PHOTOS_COUNT"
  }
}
