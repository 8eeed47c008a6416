/*
 * Runs the Google User Messaging Platform consent flow and publishes its progress through two
 * shared LiveData values. queryAdConsentStateIfNeeded runs each consent query on a background
 * executor, issues the UMP request on the main thread and records the outcome in
 * consentQueryLiveData. showConsentDialogWhenDoneIfNeeded waits for the app to finish loading and
 * for that state to be set, then shows the form and writes the final state. The listener from
 * createOnDoneLoadingListener lets callers poll until a result exists or a time limit passes.
 * isProbablyPersonalizedAd is a separate check that reads stored consent values instead.
 */
package com.dormezo.ads.ad_consent

import android.app.Activity
import android.content.Context
import androidx.annotation.UiThread
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.report.CrashReporter
import app.util.ScreenOrientation
import app.util.isActivityInvalid
import app.util.nowMillis
import app.util.runOnMainThreadBlocking
import app.util.setOrientationSafely
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.dormezo.in_app_billing.PremiumFeatures
import com.dormezo.syncmeapp.App
import java.lang.ref.WeakReference
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

object AdConsentManager {
    /**
     * A single thread, and each task blocks on its latch until the UMP callback arrives, so queued
     * consent queries run strictly one after another.
     */
    private val executor: Executor = Executors.newSingleThreadExecutor()

    /**
     * Current state of the ad-consent query.
     */
    val consentQueryLiveData = MutableLiveData<ConsentState>(ConsentState.Idle)

    /**
     * Stays null until UMP reports a known privacy-options status, so null means "not known yet"
     * to the code below.
     */
    val isPrivacyOptionsRequiredLiveData = MutableLiveData<Boolean?>(null)

    /**
     * Any value outside the four UMP constants maps to "OTHER".
     */
    private fun consentStatusToString(consentStatus: Int): String = when (consentStatus) {
        ConsentInformation.ConsentStatus.NOT_REQUIRED -> "NOT_REQUIRED"
        ConsentInformation.ConsentStatus.OBTAINED -> "OBTAINED"
        ConsentInformation.ConsentStatus.REQUIRED -> "REQUIRED"
        ConsentInformation.ConsentStatus.UNKNOWN -> "UNKNOWN"
        else -> "OTHER"
    }

    @UiThread
    internal fun updatePrivacyOptionsRequirementStatusLiveData(consentInformation: ConsentInformation) {
        // UNKNOWN leaves the current value untouched, so a value that is still null stays null.
        when (consentInformation.privacyOptionsRequirementStatus) {
            ConsentInformation.PrivacyOptionsRequirementStatus.NOT_REQUIRED -> isPrivacyOptionsRequiredLiveData.value = false
            ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED -> isPrivacyOptionsRequiredLiveData.value = true
            ConsentInformation.PrivacyOptionsRequirementStatus.UNKNOWN -> {
            }
        }
    }

    /**
     * Each listener keeps its own startTime. For example, with a 3000 ms limit, if the first check
     * after loading happens at t=10000 and the state stays Idle, isReady turns true from t=13000.
     * Error, CanShowAds or a dialog state makes it ready at once.
     */
    fun createOnDoneLoadingListener(maxTimeToWaitForAdConsentInMs: Long): OnDoneLoadingListener {
        var startTime: Long? = null
        return object : OnDoneLoadingListener {
            override fun isReady(): Boolean {
                if (App.doneLoadingLiveData().value != true)
                    return false
                //the waiting time is counted from the first check after the app is done loading
                if (startTime == null)
                    startTime = nowMillis
                val timePassed = nowMillis - startTime!!
                return when (consentQueryLiveData.value) {
                    ConsentState.Idle, null -> timePassed >= maxTimeToWaitForAdConsentInMs
                    ConsentState.Error,
                    ConsentState.CanShowAds,
                    is ConsentState.NeedConsentDialog -> true
                }
            }
        }
    }

    /**
     * Returns true if either check finds personalized ads allowed, and also when both checks
     * throw. If one check throws and the other simply answers no, the result is false.
     */
    fun isProbablyPersonalizedAd(context: Context): Boolean {
        var numberOfFailures = 0

        //0. Check using the stored consent values
        try {
            if (AdConsentUtil.canShowPersonalizedAds(context)) {
                return true
            }
        } catch (e: Exception) {
            numberOfFailures++
            CrashReporter.logInfo("isProbablyPersonalizedAd failed to detect ad-consent status using canShowPersonalizedAds: $e")
            CrashReporter.recordError("isProbablyPersonalizedAd failed to detect ad-consent status using canShowPersonalizedAds", e)
        }

        //1. Check using the detected ad configuration
        try {
            if (AdConsentUtil.detectAdConfiguration(context) == AdConsentUtil.AdConfiguration.ALL)
                return true
        } catch (e: Exception) {
            numberOfFailures++
            CrashReporter.logInfo("isProbablyPersonalizedAd failed to detect ad-consent status using detectAdConfiguration: $e")
            CrashReporter.recordError("isProbablyPersonalizedAd failed to detect ad-consent status using detectAdConfiguration", e)
        }

        // Only reached when neither check returned true; two failures mean no check could answer
        // at all.
        if (numberOfFailures == 2) {
            CrashReporter.logWarning("isProbablyPersonalizedAd failed to detect ad-consent status using both workarounds")
            return true
        }

        return false
    }

    /**
     * Polled by the caller; the code here never calls it back.
     */
    interface OnDoneLoadingListener {
        fun isReady(): Boolean
    }

    @UiThread
    fun queryAdConsentStateIfNeeded(activityRef: WeakReference<Activity>) {
        val activity = activityRef.get()
        // Returns quietly if the activity has already been collected.
        val application = activity?.application ?: return

        // Repeat queries are skipped only when the privacy-options status is known and the state
        // is CanShowAds or NeedConsentDialog. While the status is null, every call queries again.
        if (AtomicBoolean(isPrivacyOptionsRequiredLiveData.value != null).get())
            when (val value = consentQueryLiveData.value) {
                ConsentState.CanShowAds -> {
                    //Do nothing, already can show ads, no need to re-query
                    return
                }

                is ConsentState.NeedConsentDialog -> {
                    //Do nothing
                    return
                }

                ConsentState.Error -> {
                    //the previous query failed, so query again
                }

                ConsentState.Idle, null -> {
                    //not queried yet, so query now
                }
            }

        // deleteTCStringIfOutdated and the wait for the latch run on the executor thread, not the
        // caller's main thread.
        executor.execute {
            //Remove the TC String if it's outdated
            AdConsentUtil.deleteTCStringIfOutdated(application)

            val consentInformation = UserMessagingPlatform.getConsentInformation(application)

            //Not tagging the user as under the age of consent
            val consentRequestParameters = ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)

            val latch = CountDownLatch(1)

            // The UMP request needs an activity and runs on the main thread. The activity is read
            // again from the weak reference because it may be gone by the time this task runs.
            runOnMainThreadBlocking {
                //update the consent information
                val requestedActivity = activityRef.get()
                if (requestedActivity != null && !isActivityInvalid(requestedActivity)) {
                    consentInformation.requestConsentInfoUpdate(
                        requestedActivity,
                        consentRequestParameters.build(),
                        {
                            // Only fills the status if nothing set it earlier. After the form
                            // closes, the callback in showConsentDialogWhenDoneIfNeeded updates it
                            // again unconditionally.
                            if (isPrivacyOptionsRequiredLiveData.value == null)
                                updatePrivacyOptionsRequirementStatusLiveData(consentInformation)

                            when (val value = consentQueryLiveData.value) {
                                ConsentState.CanShowAds -> {
                                    //Already can show ads, no need to process further
                                }

                                else -> when {
                                    consentInformation.canRequestAds() -> {
                                        if (value != ConsentState.CanShowAds) {
                                            consentQueryLiveData.value = ConsentState.CanShowAds
                                        }
                                    }

                                    // An existing NeedConsentDialog is kept, so observers are not
                                    // notified again with a new object for the same situation.
                                    value !is ConsentState.NeedConsentDialog -> {
                                        //the form should be shown
                                        consentQueryLiveData.value =
                                            ConsentState.NeedConsentDialog(consentInformation)
                                    }
                                }
                            }
                            // Releases the executor thread so the next queued query can start.
                            latch.countDown()
                        },
                        { requestConsentError ->
                            //Just sets Error so Dialog won't be ever opened.
                            val value = consentQueryLiveData.value
                            // A failed request only turns Idle or null into Error. CanShowAds and
                            // a pending dialog state are left as they are.
                            if (value != ConsentState.CanShowAds && value != ConsentState.Error) {
                                when (value) {
                                    ConsentState.Idle, null -> {
                                        consentQueryLiveData.value =
                                            ConsentState.Error
                                    }

                                    is ConsentState.NeedConsentDialog -> {
                                        //do nothing...
                                    }

                                    else -> {}
                                }
                            }

                            latch.countDown()
                        }
                    )
                } else {
                    // With no usable activity, no request is made, the state stays the same and
                    // the latch is released straight away.
                    latch.countDown()
                }
            }

            latch.await()
        }
    }

    /**
     * Shows the ad-consent dialog, if needed, once the app is done loading and the consent state is known.
     */
    @UiThread
    fun showConsentDialogWhenDoneIfNeeded(
        activity: AppCompatActivity,
        maxTimeToLetDialogBeingTriggeredToShowInMs: Long,
        onDialogNotShownRunnable: Runnable? = null,
        onDialogDismissedWithoutErrorsRunnable: Runnable? = null
    ) {
        // The time budget is counted from this call, and it is only checked when one of the
        // observed LiveData values emits.
        val startTime = nowMillis

        // Bound to the activity's lifecycle, so nothing is delivered while it is stopped, and the
        // observer is dropped when the activity is destroyed.
        App.doneLoadingLiveData().observe(activity, object : Observer<Boolean> {
            override fun onChanged(isDoneLoading: Boolean) {
                // Once the budget has run out, the next emission gives up and reports the dialog
                // as not shown.
                if (nowMillis - startTime >= maxTimeToLetDialogBeingTriggeredToShowInMs) {
                    App.doneLoadingLiveData().removeObserver(this)
                    onDialogNotShownRunnable?.run()
                    return
                }

                //Wait for the app to be done loading, so premium users won't get the dialog
                if (!isDoneLoading) {
                    return
                }

                // Removed before the premium check so that finishing loading triggers this path
                // once only.
                App.doneLoadingLiveData().removeObserver(this)

                //We won't show ads for premium users, so no need to show dialog either
                if (PremiumFeatures.hasRemovedAds()) {
                    onDialogNotShownRunnable?.run()
                    return
                }

                // LiveData delivers its current value to a new active observer, so a state that is
                // already known is handled without waiting for a change.
                consentQueryLiveData.observe(activity, object : Observer<ConsentState> {
                    override fun onChanged(consentState: ConsentState) {
                        if (nowMillis - startTime >= maxTimeToLetDialogBeingTriggeredToShowInMs) {
                            consentQueryLiveData.removeObserver(this)
                            onDialogNotShownRunnable?.run()
                            return
                        }

                        // Idle means the query has not finished, so the observer stays registered
                        // and waits.
                        if (consentState != ConsentState.Idle) {
                            when (consentState) {
                                ConsentState.CanShowAds, ConsentState.Error -> {
                                    consentQueryLiveData.removeObserver(this)
                                    onDialogNotShownRunnable?.run()
                                }

                                is ConsentState.NeedConsentDialog -> {
                                    consentQueryLiveData.removeObserver(this)
                                    // The current orientation is saved and locked while the form
                                    // is open, then restored in the form callback.
                                    val requestedOrientationBeforeLocking = activity.requestedOrientation
                                    ScreenOrientation.lockOrientation(activity)

                                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { e ->
                                        if (isActivityInvalid(activity))
                                            return@loadAndShowConsentFormIfRequired

                                        //restore orientation
                                        activity.setOrientationSafely(
                                            requestedOrientationBeforeLocking
                                        )

                                        val consentInfo = consentState.consentInformation
                                        updatePrivacyOptionsRequirementStatusLiveData(consentInfo)

                                        // After the form closes, the state always ends as
                                        // CanShowAds or Error, depending on whether UMP now allows
                                        // ad requests.
                                        if (consentInfo.canRequestAds()) {
                                            consentQueryLiveData.value =
                                                ConsentState.CanShowAds
                                        } else {
                                            //Can't request ads
                                            consentQueryLiveData.value =
                                                ConsentState.Error
                                        }

                                        // On this path onDialogNotShownRunnable is never run; the
                                        // dismissed runnable runs only when the form reported no
                                        // error.
                                        if (e == null) {
                                            onDialogDismissedWithoutErrorsRunnable?.run()
                                        }
                                    }
                                }
                                ConsentState.Idle -> {
                                    //do nothing..
                                }
                            }
                        }
                    }
                })
            }
        })
    }

    /**
     * Idle is the starting state. A query moves it to CanShowAds, NeedConsentDialog or Error, and
     * closing the form moves NeedConsentDialog to CanShowAds or Error. NeedConsentDialog is a
     * plain class, so two instances are equal only when they are the same object.
     */
    sealed class ConsentState {
        class NeedConsentDialog(val consentInformation: ConsentInformation) : ConsentState()
        data object CanShowAds : ConsentState()
        data object Error : ConsentState()
        data object Idle : ConsentState()
    }
}
