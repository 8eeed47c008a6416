/*
 * Runs the ad-consent (privacy options) flow for a ShowDialogActivity and keeps asking the user
 * again until consent looks personalized or the user gives up. showAdConsentDialog records the
 * start time and current orientation, locks the screen, and runs a self-referencing runnable that
 * opens the UMP privacy options form. The form callback either re-posts that runnable after 500 ms
 * on error code 3 within 3 s of the start, or finishes the activity on other errors. After a clean
 * close it restores orientation, reports to analytics, and then finishes the activity or shows
 * this fragment's nagging dialog, whose "try again" button restarts the whole flow.
 */
package com.dormezo.activities.show_dialog

import android.content.DialogInterface
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.text.format.DateUtils
import android.view.View
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import com.dormezo.ads.ad_consent.AdConsentManager
import com.dormezo.syncmecore.concurrency.SyncExecutors
import com.dormezo.syncmeapp.R
import com.dormezo.utils.analytics.AnalyticsService
import com.dormezo.utils.analytics.AnalyticsService.PreAdConsentDialog
import app.report.CrashReporter
import app.util.OrientationLock
import app.util.ScreenOrientation
import app.util.getOrCreateArguments
import app.util.isActivityInvalid
import app.util.isFragmentGone
import app.util.nowMillis
import java.util.concurrent.atomic.AtomicReference

class AdConsentNaggingDialogFragment : DialogFragment() {

    /**
     * Set by the positive button before the dialog dismisses itself, so onDismiss can tell "try
     * again" apart from cancel or back.
     */
    private var tryAgainClicked: Boolean = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val arguments = getOrCreateArguments()
        // Reads the trigger that onPrivacyOptionsFormResult may have stored; it is null when it
        // was never put, and on the older path also when the stored value is not a
        // PreAdConsentDialog.
        val trigger = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
            arguments.getSerializable(EXTRA_TRIGGER, PreAdConsentDialog::class.java)
        } else {
            @Suppress("DEPRECATION")
            arguments.getSerializable(EXTRA_TRIGGER) as? PreAdConsentDialog
        }

        return MaterialAlertDialogBuilder(activity!!)
            .setTitle(R.string.dialog__ad_privacy_nagging__title)
            .setMessage(R.string.dialog__ad_privacy_nagging__desc)
            .setPositiveButton(R.string.try_again) { _, _ -> onTryAgainClicked(trigger) }
            .setNegativeButton(R.string.dialog_option_cancel, null)
            .create()
    }

    /**
     * Any dismissal other than "try again" (cancel, back, outside touch) ends the host activity,
     * so the user leaves the flow.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (!tryAgainClicked) {
            activity?.finish()
        }
    }

    private fun onTryAgainClicked(trigger: PreAdConsentDialog?) {
        if (!isFragmentGone()) {
            CrashReporter.logInfo(
                "${AdConsentNaggingDialogFragment::class.java.simpleName} " +
                        "user decided to try-again to show ad-consent dialog"
            )
            // Must be set here, before the dialog's own dismissal reaches onDismiss, or the
            // activity would be finished under the new form.
            tryAgainClicked = true
            val activity = activity!! as ShowDialogActivity
            showAdConsentDialog(activity, trigger)
        }
    }

    companion object {
        val TAG: String = AdConsentNaggingDialogFragment::class.java.canonicalName!!
        private const val EXTRA_TRIGGER = "EXTRA_TRIGGER"
        /**
         * Total window, measured from the first attempt, in which error code 3 is retried.
         */
        private const val THREE_SECONDS_MS = DateUtils.SECOND_IN_MILLIS * 3
        /**
         * Pause before each retry of the form.
         */
        private const val HALF_SECOND_MS = DateUtils.SECOND_IN_MILLIS / 2

        private fun runShowPrivacyOptionsForm(
            activity: ShowDialogActivity,
            trigger: PreAdConsentDialog?,
            nowTimeOnStart: Long,
            timeoutMs: Long,
            retryDelay: Long,
            showDialogRunnableRef: AtomicReference<Runnable>,
            originalActivityOrientation: Int,
        ) {
            // Guards both the first call and every delayed retry, since the activity may have gone
            // away while the runnable was waiting.
            if (activity.isActivityInvalid()) {
                CrashReporter.logInfo(
                    "${AdConsentNaggingDialogFragment::class.java.simpleName} " +
                            "showAdConsentDialog"
                )
                return
            }

            // Any exception thrown while opening the form ends the flow with a toast instead of
            // leaving a locked, empty activity.
            try {
                UserMessagingPlatform.showPrivacyOptionsForm(
                    activity
                ) { formError ->
                    onPrivacyOptionsFormResult(
                        trigger,
                        activity,
                        nowTimeOnStart,
                        timeoutMs,
                        retryDelay,
                        showDialogRunnableRef,
                        originalActivityOrientation,
                        formError
                    )
                }
            } catch (ex: Exception) {
                CrashReporter.logWarning("failed to show ad-consent dialog despite being checked that it should be fine")
                Toast.makeText(activity, R.string.error_showing_ad_privacy_form, Toast.LENGTH_SHORT).show()
                activity.finish()
            }
        }

        private fun onPrivacyOptionsFormResult(
            trigger: PreAdConsentDialog?,
            activity: ShowDialogActivity,
            nowTimeOnStart: Long,
            timeoutMs: Long,
            retryDelay: Long,
            showDialogRunnableRef: AtomicReference<Runnable>,
            originalActivityOrientation: Int,
            formError: FormError?
        ) {
            CrashReporter.logInfo(
                "${AdConsentNaggingDialogFragment::class.java.simpleName} showPrivacyOptionsForm " +
                        "formError:${formError?.errorCode}-${formError?.message} preAdConsentDialog:$trigger"
            )

            // The callback can arrive after the activity is gone; then nothing is shown or
            // finished.
            if (activity.isActivityInvalid()) return
            // Example: start at t=0, error 3 reported at 1200 ms gives a retry at about 1700 ms;
            // an error 3 reported at 3100 ms is past the 3000 ms window and falls through to the
            // toast and finish.
            if (formError != null) {
                // retry while still within the allowed time since the first attempt
                if (formError.errorCode == 3
                    && ((nowMillis() - nowTimeOnStart) < timeoutMs)
                ) {
                    CrashReporter.logInfo(
                        "${AdConsentNaggingDialogFragment::class.java.simpleName} " +
                                "showAdConsentDialog failed to load, but trying again in $retryDelay ms"
                    )
                    // Re-posts the same runnable, so nowTimeOnStart stays fixed across retries and
                    // the window is not reset.
                    SyncExecutors.mainHandler.postDelayed(showDialogRunnableRef.get()!!, retryDelay)
                    return
                }

                CrashReporter.logInfo(
                    "${AdConsentNaggingDialogFragment::class.java.simpleName} " +
                            "showPrivacyOptionsForm callback finishing activity as failed to show ad consent dialog"
                )
                Toast.makeText(
                    activity,
                    R.string.error_showing_ad_privacy_form,
                    Toast.LENGTH_SHORT
                ).show()
                activity.finish()
                return
            }

            activity.setContentView(View(activity))

            //allow rotation again after leaving the ad-consent dialog
            OrientationLock.setOrientationSafely(activity, originalActivityOrientation)

            // The answer decides the branch below: personalized consent ends the activity,
            // otherwise the nagging dialog asks again.
            val isPersonalizedAd = AdConsentManager.isProbablyPersonalizedAd(activity)
            trigger?.let { AnalyticsService.trackAdConsentDialogResult(it, isPersonalizedAd) }
                ?: CrashReporter.logWarning("ad-consent dialog dismissed but we did not report about it on Analytics for some reason as there was no trigger set")

            if (isPersonalizedAd) {
                activity.finish()
            } else {
                // The trigger is only put into the arguments when non-null, so a new round keeps
                // analytics reporting with the same trigger.
                val fragment = AdConsentNaggingDialogFragment().apply {
                    trigger?.let { getOrCreateArguments().putSerializable(EXTRA_TRIGGER, trigger) }
                }
                fragment.show(activity.supportFragmentManager, TAG)
            }
        }

        /**
         * Entry point, also reached again from "try again"; each call takes a fresh start time and
         * orientation snapshot.
         */
        fun showAdConsentDialog(activity: ShowDialogActivity, trigger: PreAdConsentDialog?) {
            CrashReporter.logInfo(
                "${AdConsentNaggingDialogFragment::class.java.simpleName} " +
                        "showAdConsentDialog preAdConsentDialog:$trigger"
            )

            // Saved before locking so the form result can restore the caller's own setting rather
            // than the locked one.
            val originalActivityOrientation = activity.requestedOrientation
            val nowTimeOnStart = nowMillis()

            //lock screen orientation while the ad-consent form is shown
            ScreenOrientation.lockOrientation(activity)

            val showDialogRunnableRef = AtomicReference<Runnable>()
            val showDialogRunnable = Runnable {
                runShowPrivacyOptionsForm(
                    activity,
                    trigger,
                    nowTimeOnStart,
                    THREE_SECONDS_MS,
                    HALF_SECOND_MS,
                    showDialogRunnableRef,
                    originalActivityOrientation
                )
            }
            showDialogRunnableRef.set(showDialogRunnable)
            showDialogRunnable.run()

        }
    }
}
