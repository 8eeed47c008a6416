/*
 * Shows a full-screen dialog that cannot be cancelled and fills a circular progress bar over a
 * time given in its arguments, along with a network icon, a title and, if a photo URL is given,
 * the user's photo loaded off the main thread. onViewCreated reads the arguments, restores any
 * saved progress, then starts the progress runnable and sets up the ad. The runnable re-posts
 * itself on a main-looper handler every 100 ms and adds 100 to progress, counted in milliseconds,
 * until it reaches the maximum. A native ad is requested unless ads were removed or there is no
 * internet. onDestroyView drops pending ticks and onDestroy closes the photo thread.
 */
package com.dormezo.activities.base_scrape

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.UiThread
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.dormezo.ads.native_ads.NativeAdScreen
import com.dormezo.ads.native_ads.NativeAdsManager
import com.dormezo.ads.native_ads.ad_views.ScrapeFriendsDialogFragmentNativeAd
import com.dormezo.in_app_billing.PremiumFeatures
import com.dormezo.syncmeapp.R
import app.ui.binding.FragmentDialogScrapeFriendsBinding
import com.dormezo.ui.CircularContactView
import com.dormezo.utils.PhoneUtil
import com.dormezo.utils.images.ImageAccessHelper
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runInterruptible
import app.report.CrashReporter
import app.util.enableLayoutAnimations
import app.util.isFragmentGone
import app.util.resolveColor
import app.util.setProgressCompat
import app.listing.util.viewBinding

class ScrapeFriendsProgressDialog : DialogFragment(R.layout.fragment_dialog_scrape_friends) {

    private val binding by viewBinding(FragmentDialogScrapeFriendsBinding::bind)

    /**
     * Elapsed time in milliseconds. It is written to the saved state, so a recreated dialog
     * resumes from where it was instead of starting again at zero.
     */
    private var progress: Int = 0
    private lateinit var progressBar: ProgressBar
    private var iconSize: Int = 0
    private lateinit var circleImageView: CircularContactView
    private lateinit var percentageView: TextView
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Total run time in milliseconds, taken from the seconds argument, for example 30 becomes
     * 30000.
     */
    private var maxProgress: Int = 0

    // single background thread used for loading the user's profile photo
    private val coroutineScope = Executors.newFixedThreadPool(1).asCoroutineDispatcher()

    /**
     * Returns at once for a null or blank URL. Otherwise it fetches a square bitmap of iconSize on
     * the single background thread. runInterruptible lets cancelling the lifecycleScope coroutine
     * interrupt that thread. The bitmap replaces the icon only if the fragment is still shown and
     * the bitmap is not recycled. iconSize must already be set, which onViewCreated does before
     * calling this.
     */
    @SuppressLint("StaticFieldLeak")
    @UiThread
    fun loadProfilePhoto(url: String?) {
        coroutineScope.cancel()

        if (url == null || url.isBlank()) {
            return
        }

        lifecycleScope.launch {
            val profilePicBitmap = runInterruptible(coroutineScope) {
                ImageAccessHelper.INSTANCE.getBitmap(url, iconSize, iconSize, true, true, true, true)
            }

            if (!isFragmentGone && profilePicBitmap != null && !profilePicBitmap.isRecycled) {
                circleImageView.setImageBitmap(profilePicBitmap)
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(requireActivity(), R.style.AppTheme_Material_Fullscreen_NoActionBar)
    }

    /**
     * FEATURE_NO_TITLE has to be requested before the content view is inflated, so it is done here
     * before super inflates the layout. When there are no arguments, the dialog dismisses itself
     * and returns no view, so onViewCreated does not run.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        isCancelable = false
        dialog!!.let {
            it.setCancelable(false)
            it.setCanceledOnTouchOutside(false)
            it.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        }

        arguments ?: run {
            dismiss()
            return null
        }

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        coroutineScope.cancel()
        // Removing pending ticks keeps the runnable from firing after the views are gone.
        handler.removeCallbacks(progressRunnable)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Shuts down the executor behind the dispatcher and frees its thread. After that it
        // accepts no new work.
        coroutineScope.close()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(SAVED_STATE__PROGRESS, progress)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val saveInstanceStateIsAvailable = savedInstanceState != null
        val arguments = arguments ?: return

        // On first creation the field's current value, 0, is kept.
        progress = if(saveInstanceStateIsAvailable) savedInstanceState!!.getInt(SAVED_STATE__PROGRESS, progress) else progress

        // Because each tick adds 100, 20 seconds becomes 20000 ms, which takes 200 ticks to fill.
        maxProgress = TimeUnit.SECONDS.toMillis(arguments.getInt(ARG_MAX_PROGRESS_TIME_SEC).toLong()).toInt()
        iconSize = resources.getDimensionPixelSize(R.dimen.frag_dialog_scrape_friends)
        progressBar = binding.circularProgressBar
        progressBar.progress = progress
        progressBar.max = maxProgress
        percentageView = binding.percentageTextView
        circleImageView = binding.profileCircularContactView
        val iconResId = arguments.getInt(ARG_SOCIAL_NETWK_ICON_RID)
        circleImageView.setImageResource(iconResId, requireContext().resolveColor(R.color.colorPrimary))

        binding.titleTextView.text = getString(R.string.scrape_friends_progress_dialog_title, requireArguments().getString(ARG_SOCIAL_NETWORK_NAME, null))
        arguments.getString(ARG_SOCIAL_USER_PHOTO)?.let { loadProfilePhoto(it) }
        // Runs the first tick right away. Later ticks are posted by the runnable itself.
        progressRunnable.run()
        handleAd()
    }

    // advances the progress every 100ms until the maximal time is reached
    private val progressRunnable = object : Runnable {
        override fun run() {
            if(isFragmentGone) {
                return
            }

            // Clamps at the maximum. With a maximum of 250, progress goes 100, 200, 250.
            progress = Math.min(progress + 100, maxProgress)
            progressBar.setProgressCompat(progress)

            // For example, 7500 of 30000 gives 25%. With a maximum of 0, progress stays 0 and the
            // loop ends after the first tick.
            val percentage = Math.min((progress.toFloat() / maxProgress.toFloat()) * 100, 100f)
            percentageView.text = getString(R.string.scrape_friends_progress_dialog_percentage, percentage.toInt())

            when {
                // At the maximum the ticks simply stop. The dialog is not dismissed here.
                progress >= maxProgress -> return
                else -> handler.postDelayed(this, 100)
            }
        }
    }

    /**
     * Exits early if the fragment is detached or gone. With ads removed it clears the container,
     * and with no internet it requests nothing.
     */
    private fun handleAd() {
        val activity = activity ?: return
        if(isFragmentGone) {
            return
        }

        if (PremiumFeatures.hasRemovedAds()) {
            binding.adViewContainer.removeAllViews()
            return
        } else {
            if (!PhoneUtil.isInternetOn(activity)) {
                return
            }

            val preloadLiveData = NativeAdsManager.preloadNativeAd(activity.application, lifecycle, NativeAdScreen.ScrapeFriendsDialogFragment)

            preloadLiveData.observe(viewLifecycleOwner, Observer {
                (it as? NativeAdsManager.AdLoadingState.Success)?.let {
                    binding.adViewContainer.removeAllViews()

                    // Checked again when the ad arrives, so an ad that finishes loading after ads
                    // were removed is not shown and observing stops.
                    if (PremiumFeatures.hasRemovedAds()) {
                        preloadLiveData.removeObservers(viewLifecycleOwner)
                        return@Observer
                    }

                    // A successful load with no ad to use is logged, and the container stays
                    // empty.
                    val nativeAd = it.ad.getAd(lifecycle, usedToStartUsingTheAd = true) ?: run {
                        CrashReporter.logMessage("ScrapeFriendsDialogFragment - got no native ad to bind to when succeeded loading it")
                        return@Observer
                    }

                    // Adding the ad with layout animations enabled on the top container animates
                    // the change in layout.
                    ScrapeFriendsDialogFragmentNativeAd.addNativeAdToContainer(activity, lifecycle, binding.adViewContainer, nativeAd)

                    binding.topContainer.enableLayoutAnimations()
                }
            })
        }
    }

    companion object {
        /**
         * The class's canonical name, available as a fixed name for this dialog.
         */
        val className = ScrapeFriendsProgressDialog::class.java.canonicalName!!

        const val ARG_SOCIAL_NETWK_ICON_RID = "arg_social_network_icon"
        const val ARG_SOCIAL_NETWORK_NAME = "arg_social_network_name"
        const val ARG_SOCIAL_USER_PHOTO = "arg_social_user_photo"
        const val ARG_MAX_PROGRESS_TIME_SEC = "arg_max_progress_time_sec"
        const val SAVED_STATE__PROGRESS = "SAVED_STATE__PROGRESS"
    }
}
