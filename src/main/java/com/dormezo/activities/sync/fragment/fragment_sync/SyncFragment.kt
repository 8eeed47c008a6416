/*
 * Runs the sync screen. On creation it registers an event-bus listener, installs an in-progress
 * SyncFragmentState and starts the sync worker unless an earlier run already finished matching.
 * Each event from the sync group goes through the listener to handleEventFromSyncService, which
 * picks a UI handler for the event, updates the title and lets the handler act on the host
 * SyncActivity. The current state object is built with this fragment and receives
 * activity-created, resume, tap and back-press calls. Once the view exists, a native ad is loaded
 * into its container unless ads are removed or there is no internet.
 */
package com.dormezo.activities.sync.fragment.fragment_sync

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.dormezo.activities.sync.SyncActivity
import com.dormezo.activities.sync.event_handlers.UiSyncEventHandlerManager
import com.dormezo.activities.sync.fragment.OnBackPressListener
import com.dormezo.activities.sync.fragment.state.SyncFragmentState
import com.dormezo.activities.sync.fragment.state.SyncFragmentStateInProgress
import com.dormezo.ads.native_ads.NativeAdScreen
import com.dormezo.ads.native_ads.NativeAdsManager
import com.dormezo.ads.native_ads.ad_views.SyncFragmentNativeAd
import com.dormezo.in_app_billing.PremiumFeatures
import com.dormezo.sync.events.SyncEventRegistration
import com.dormezo.sync.events.SyncEventType
import com.dormezo.sync.events.UiSyncEvent
import com.dormezo.sync.sync_engine.SyncWorker
import com.dormezo.syncmeapp.App
import com.dormezo.syncmeapp.R
import com.dormezo.syncmeapp.databinding.FragmentSyncBinding
import com.dormezo.syncmecore.ui.ViewFader
import com.dormezo.utils.PhoneUtil
import com.dormezo.utils.analytics.AnalyticsService
import app.events.AppEvent
import app.events.EventBus
import logging.Logger
import app.prefs.AppPreferences
import app.report.CrashReporter
import sync.SyncPoint
import app.util.AudioVolumeHelper
import app.util.StatusBarUtils
import app.util.createSpin
import app.util.enableLayoutAnimations
import app.util.isActivityInvalid
import app.util.isFragmentGone
import app.listing.util.BaseBindingFragment
import app.listing.util.viewBinding

@SuppressLint("UseRequireInsteadOfGet")
class SyncFragment : BaseBindingFragment(R.layout.fragment_sync), OnBackPressListener {
    /**
     * Bundle key under which isDoneMatching survives process death.
     */
    companion object {
        //region---------------------------------------------- Constant fields ------------------------------------------------------------
        private const val EXTRA_AFTER_DONE_MATCHING = "EXTRA_AFTER_DONE_MATCHING"
        //endregion
    }


    //region---------------------------------------------- Fields ------------------------------------------------------------
    private var isDoneMatching: Boolean = false//saved fragment instance state extra
    /**
     * Assigned in onCreate before registration, and the same instance is unregistered in
     * onDestroy, so it must not be replaced in between.
     */
    private lateinit var listener: EventBus.EventListener2
    /**
     * Set in onCreate before any other callback reads it, which is what the later non-null
     * assertions rely on.
     */
    private var syncFragmentState: SyncFragmentState? = null


    /**
     * Usable only while the fragment's view exists, which is why view-touching methods first check
     * view == null.
     */
    val binding: FragmentSyncBinding by viewBinding(FragmentSyncBinding::bind)

    /**
     * Anything queued on this main-thread handler is dropped in onPause.
     */
    private val handler = Handler(Looper.getMainLooper())
    //endregion

    //region---------------------------------------------- Fragment callbacks implementation ------------------------------------------------------------
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A retained instance skips onCreate and onDestroy on configuration changes, so the
        // listener, state and isDoneMatching persist and sync is not restarted by a rotation.
        retainInstance = true

        // Counts analytics only for new-match events when the preference flag is off, plays the
        // sync sound only on SYNC_STARTED, and forwards every event.
        listener = EventBus.EventListener2 { event ->
            if (!AppPreferences.instance.isSupported && event.type === SyncEventType.SYNC_NEW_MATCHES_FOUND) {
                AnalyticsService.trackSyncEvent(AnalyticsService.SyncEvent.SYNC_FRAGMENT_GOT_EVENT)
            }
            if (event.type === SyncEventType.SYNC_STARTED) {
                AudioVolumeHelper.playRawResource(App.instance, R.raw.sync_button)
            }
            Logger.log("Received Event " + event.type)
            handleEventFromSyncService(event)
        }

        // applyState runs right away inside setSyncFragmentState, before the view has been
        // created.
        setSyncFragmentState(SyncFragmentStateInProgress(this))
        registerSyncEvents()

        val saved = savedInstanceState?.getBoolean(EXTRA_AFTER_DONE_MATCHING, false) ?: false
        // OR keeps a true value. For example, field false and saved true gives true, and saved
        // false never clears a true field.
        isDoneMatching = isDoneMatching or saved//we don't reset to false after done matching, we just don't do the resume sync flow

        if (!this.isDoneMatching)
        //sync didn't end successfully or it didn't start
            startSync()
    }

    override fun onDestroy() {
        // Unregistering before super stops events from reaching a fragment that is being
        // destroyed.
        unregisterSyncEvents()
        super.onDestroy()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Safe to assert because onCreate has already set the state.
        syncFragmentState!!.onActivityCreated()
    }

    override fun onResume() {
        super.onResume()

        StatusBarUtils.setStatusBarColorFromAttr(androidx.appcompat.R.attr.colorPrimaryDark, activity!!, false, false)

//disable the default elevation
        (activity as SyncActivity).binding.appBarLayout.setHasDefaultElevation(false)
        val supportActionBar = (activity as AppCompatActivity).supportActionBar
        supportActionBar!!.hide()

        // Re-applies the current state on every resume, so a recreated view reflects it again.
        setSyncFragmentState(syncFragmentState)
    }

    override fun onPause() {
        // During a configuration change the spin is left running and only pending handler work is
        // cleared.
        if (!activity!!.isChangingConfigurations) {
            stopSpinningAnimation()
        }
        // A null token removes every pending callback and message.
        handler.removeCallbacksAndMessages(null)
        super.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Persisting this prevents a restored fragment from starting another sync after matching
        // finished.
        outState.putBoolean(EXTRA_AFTER_DONE_MATCHING, isDoneMatching)
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(rootView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(rootView, savedInstanceState)
        binding.updateContactView.visibility = View.GONE

        // Taps on the outer spinner are handled entirely by the current state.
        binding.fragmentSyncOuterSpinningView.setOnClickListener { syncFragmentState!!.onSyncButtonSingleTap() }

        // Abort and close share one listener, and both stop sync through the activity.
        val stopClickListener = View.OnClickListener { stopSync() }
        binding.abortButton.setOnClickListener(stopClickListener)
        binding.closeButton.setOnClickListener(stopClickListener)

        // Runs with each new view, so a recreated view loads its ad again.
        handleAd()
    }
//endregion

    //region---------------------------------------------- SyncFragment implementation ------------------------------------------------------------
    fun setDoneMatching(doneMatching: Boolean) {
        isDoneMatching = doneMatching
    }

    override fun onBackPressed(): Boolean {
        return syncFragmentState!!.onBackPressed()
    }

    fun startSpinningAnimation() {
        if(view == null || isFragmentGone()) return

        binding.fragmentSyncOuterSpinningView.animate().cancel()
        // The outer view fades back in only if stopSpinningAnimation faded it out earlier.
        if (binding.fragmentSyncOuterSpinningView.alpha < 1)
            binding.fragmentSyncOuterSpinningView.animate().alpha(1f).start()
        // The outer spin uses a 1500 ms duration and the inner one 3000 ms.
        createSpin(binding.fragmentSyncOuterSpinningView, 1500L).run()


        binding.fragmentSyncInnerSpinningView.animate().cancel()
        createSpin(binding.fragmentSyncInnerSpinningView, 3000L, true).run()
    }

    fun stopSpinningAnimation() {
        if(view == null || isFragmentGone()) return

        binding.fragmentSyncOuterSpinningView.animate().cancel()
        // The outer view is faded to alpha 0 instead of hidden, and the alpha check in
        // startSpinningAnimation relies on this.
        binding.fragmentSyncOuterSpinningView.animate().alpha(0f).start()

        binding.fragmentSyncInnerSpinningView.animate().cancel()
    }

    fun setShowTapAgainMessage(show: Boolean) {
        if(view == null || isFragmentGone()) return

        // Cancelling first keeps an earlier hide animation's end action from setting INVISIBLE
        // after a show.
        binding.abortButton.animate().cancel()
        if (show) {
            binding.abortButton.visibility = View.VISIBLE
            binding.abortButton.animate().alpha(1f).start()
        } else {
            if (binding.abortButton.visibility == View.INVISIBLE) {
                // Already invisible: the alpha is reset to 0 so that a later show fades in from
                // zero.
                binding.abortButton.alpha = 0f
            } else {
                binding.abortButton.animate().alpha(0f).withEndAction { binding.abortButton.visibility = View.INVISIBLE }.start()
            }
        }
    }

    private fun changeTitle(title: String) {
        if(view == null || isFragmentGone()) return

        // Skipping an identical title keeps repeated events from replaying the fade-in.
        if (binding.syncTextView.text == title)
            return

        binding.syncTextView.text = title
        ViewFader.fadeIn(binding.syncTextView)
    }

    fun setSyncFragmentState(syncFragmentState: SyncFragmentState?) {
        this.syncFragmentState = syncFragmentState
        // A null state throws here, and onResume passes the stored field back in.
        syncFragmentState!!.applyState()
    }

    fun stopSync() {
        if(view == null || isFragmentGone()) return

        Logger.log("calling for SyncService Stop")
        // With no activity attached the stop request is silently dropped.
        val syncActivity = activity as SyncActivity?
        syncActivity?.stopSync()
    }

    private fun startSync() {
        Logger.log("calling for SyncService Start")
        val activity = activity ?: return

        // The extra holds an enum name, and valueOf throws IllegalArgumentException if the name is
        // unknown. No extra means a null sync point.
        val syncPointStr = activity.intent?.getStringExtra("extra_sync_point")
        val syncPoint = if(syncPointStr != null) SyncPoint.valueOf(syncPointStr) else null

        SyncWorker.start(activity, syncPoint)
    }

    private fun handleEventFromSyncService(event: AppEvent) {
        AnalyticsService.trackSyncEvent(AnalyticsService.SyncEvent.SYNC_FRAGMENT_HANDLE_EVENT)

        val syncActivity = activity as SyncActivity?
        if (isActivityInvalid(syncActivity))
            return

        AnalyticsService.trackSyncEvent(AnalyticsService.SyncEvent.SYNC_FRAGMENT_HANDLE_EVENT_ACTIVITY_ALIVE)

        // The registered group must deliver only UiSyncEvent instances, otherwise this cast
        // throws.
        val uiSyncEventHandler = UiSyncEventHandlerManager.retrieveSyncEventHandler(event as UiSyncEvent)
        // A null message leaves the current title unchanged.
        uiSyncEventHandler.getUiMessage(syncActivity!!)?.let { changeTitle(it) }
        AnalyticsService.trackSyncEvent(AnalyticsService.SyncEvent.SYNC_FRAGMENT_HANDLE_EVENT_TITLE_CHANGE)

        uiSyncEventHandler.handleEvent(syncActivity)
    }

    private fun handleAd() {
        val hostActivity = activity ?: return

        if(view == null || isFragmentGone()) return

        if (PremiumFeatures.hasRemovedAds()) {
            // Premium users get an empty container and no ad request.
            binding.adViewContainer.removeAllViews()
            return
        }

        if (!PhoneUtil.isInternetOn(hostActivity)) {
            // do not load AD if we have no internet
            return
        }

        // The preload is tied to the fragment lifecycle, while the observer below is tied to the
        // view lifecycle and is removed when the view is destroyed.
        val nativeAdLiveData = NativeAdsManager.preloadNativeAd(
            hostActivity.application,
            lifecycle,
            NativeAdScreen.SyncFragment
        )
        nativeAdLiveData.observe(viewLifecycleOwner) { adState ->
            if (adState is NativeAdsManager.AdLoadingState.Success) {
                binding.adViewContainer.removeAllViews()
                // Rechecked because ads may have been removed while the ad was loading. Further
                // updates are then ignored.
                if (PremiumFeatures.hasRemovedAds()) {
                    nativeAdLiveData.removeObservers(viewLifecycleOwner)
                    return@observe
                }

                val loadedNativeAd = adState.ad.getAd(
                    (hostActivity as SyncActivity).lifecycle,
                    true
                )
                // A success without an ad is reported and leaves the container empty.
                if (loadedNativeAd == null) {
                    CrashReporter.logMessage("SyncFragment - got no native ad to bind to when succeeded loading it")
                    return@observe
                }

                SyncFragmentNativeAd.addNativeAdToContainer(
                    hostActivity,
                    lifecycle,
                    binding.adViewContainer,
                    loadedNativeAd
                )

                // Layout animations are enabled only after an ad has been inserted.
                binding.mainContainer.enableLayoutAnimations()
            }
        }
    }

    private fun registerSyncEvents() {
        // The counterpart unregistration happens in onDestroy.
        EventBus.registerGroup(listener, SyncEventRegistration())
    }

    private fun unregisterSyncEvents() {
        EventBus.unregister(listener)
    }
//endregion
}
