/*
 * Shows the entry screen and keeps the system splash up until the ad-consent listener reports
 * ready. It then reacts to each state posted by SplashViewModel. Depending on the state, it stores
 * a referral segment from the link, shows a dialog that sends the user to the store to update,
 * requests phone permissions, or opens the registration or main screen and finishes. Screen
 * drawing is held back by a pre-draw listener in every state except the update dialog.
 */
package com.dormezo.activities

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.provider.ContactsContract
import android.view.View
import androidx.annotation.UiThread
import androidx.appcompat.app.AlertDialog
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.ViewModelProvider
import app.prefs.AppPreferences
import app.util.ScreenOrientation
import app.util.isActivityInvalid
import com.dormezo.activities.main_activity.MainActivity
import com.dormezo.activities.main_activity.MainActivityScreen
import com.dormezo.activities.registration.registration_activity.RegistrationActivity
import com.dormezo.ads.ad_consent.AdConsentManager
import com.dormezo.syncmeapp.R
import com.dormezo.utils.ThirdPartyIntentsUtil
import com.dormezo.utils.analytics.AnalyticsService
import com.dormezo.utils.analytics.TrackableBaseActionBarActivity
import com.dormezo.utils.tryStartActivity
import permissions.PermissionGroup
import permissions.PermissionHelper
import java.lang.ref.WeakReference
import java.util.EnumSet

@SuppressLint("CustomSplashScreen")
class SplashActivity : TrackableBaseActionBarActivity() {

    private lateinit var viewModel: SplashViewModel

    companion object {
        /**
         * When this extra is true on a fresh start, a promo event is tracked; the private setter
         * keeps other classes from changing the key.
         */
        var notificationExtraKey = "extra_opened_from_notification"
            private set
    }

    @UiThread
    override fun onCreateWithAllPermissionsGiven(savedInstanceState: Bundle?) {
        viewModel = ViewModelProvider(this).get(SplashViewModel::class.java)

        val doneLoadingListener = AdConsentManager.createOnDoneLoadingListener(1000)
        AdConsentManager.queryAdConsentStateIfNeeded(WeakReference(this))

        installSplashScreen().apply {
            // The splash stays on screen for as long as the consent listener reports not ready.
            setKeepOnScreenCondition {
                !doneLoadingListener.isReady()
            }
        }

        super.onCreateWithAllPermissionsGiven(savedInstanceState)
        val intent = intent

        //don't let tasks other than root
        if (!isTaskRoot || intent == null) {
            finish()
            return
        }

        viewModel.liveData.observe(this) { state ->
            when (state) {
                SplashViewModel.SplashState.LoadingState -> {
                    // obviously nothing
                }
                is SplashViewModel.SplashState.DataReceivedState -> {
                    val deepLinkData = state.data
                    if (deepLinkData != null) {
                        val str = deepLinkData.toString()
                        // Only links whose text contains this marker store their first path
                        // segment as the referral.
                        if (str.contains("fbrefferal")) {
                            AppPreferences.fbReferral = deepLinkData.pathSegments[0]
                        }
                    }
                }
                is SplashViewModel.SplashState.ReadyState -> {
                    navigateFromState(state)
                }
                SplashViewModel.SplashState.ReinstallationNeededState -> {
                    // OK opens the Play store intent. Any dismissal, after OK or a cancel,
                    // finishes the activity.
                    AlertDialog.Builder(this).run {
                        val appName = getString(R.string.app_name)
                        setTitle(getString(R.string.activity_splash__too_old_version_dialog_title, appName))
                        setMessage(getString(R.string.activity_splash__too_old_version_dialog_message, appName))
                        setCancelable(true)
                        setPositiveButton(R.string.com_dormezo_dialog_option_ok) { _: DialogInterface, _: Int ->
                            tryStartActivity(ThirdPartyIntentsUtil.prepareIntentToOpenGooglePlay())
                        }
                        setOnDismissListener {
                            finish()
                        }
                        create()
                    }.show()
                }
                SplashViewModel.SplashState.AutoRequestPermissionsState -> {
                    // Asks only for the phone permission group, with request code 1.
                    PermissionHelper.requestPermissions(this@SplashActivity, EnumSet.of(PermissionGroup.PHONE), 1)
                }
                null -> {

                }
            }

        }

        // drawing goes on only when the reinstallation dialog is due
        findViewById<View>(android.R.id.content).viewTreeObserver.addOnPreDrawListener {
            when (viewModel.liveData.value) {
                SplashViewModel.SplashState.LoadingState -> {
                    false
                }
                is SplashViewModel.SplashState.ReadyState -> {
                    false
                }
                is SplashViewModel.SplashState.DataReceivedState -> {
                    false
                }
                SplashViewModel.SplashState.ReinstallationNeededState -> {
                    true
                }
                SplashViewModel.SplashState.AutoRequestPermissionsState -> {
                    false
                }
                // A null value covers the time before the view model posts its first state.
                null -> {
                    false
                }
            }
        }

        // The null check keeps the promo event from being tracked again when the activity is
        // recreated, for example on rotation.
        if (savedInstanceState == null && intent.getBooleanExtra(notificationExtraKey, false)) {
            AnalyticsService.trackPromoEvent(AnalyticsService.PromoEvent.NOT_REGISTERED_NOTIFICATION_PRESSED)
        }
        // Loading starts from the launch intent and saved state, and results arrive through the
        // observer above.
        viewModel.start(intent, savedInstanceState)

        ScreenOrientation.lockOrientation(this)
    }

    private fun navigateFromState(state: SplashViewModel.SplashState.ReadyState) {
        val firstTime = state.firstLaunch
        val preParsedIntentData = state.data
        val isRegistered = state.registered

        // Nothing navigates when isActivityInvalid reports true for this activity.
        if (isActivityInvalid(this))
            return

        if (firstTime) {
            // Writes false to isFirstLaunch in the preferences carried by the state.
            state.sharedPreferences.edit().putBoolean("isFirstLaunch", false).apply()
        }

        var startActivityIntent: Intent? = null

        // Only VIEW intents with parsed data are tried as deep links. The last path segment must
        // parse as a long that ContactsContract.isProfileId accepts. For example, a path ending in
        // "abc" gives null and falls through to normal routing.
        if (preParsedIntentData != null && intent.action == Intent.ACTION_VIEW) {
            //deep-link
            try {
                val profileId = preParsedIntentData.lastPathSegment?.toLongOrNull()
                if (profileId != null && ContactsContract.isProfileId(profileId)) {
                    startActivityIntent = Intent(applicationContext, MainActivity::class.java)
                    try {
                        // A matching profile link opens the main screen on the ME_CARD screen.
                        MainActivity.prepareIntent(startActivityIntent, false, MainActivityScreen.ME_CARD)
                    } catch (e: NumberFormatException) {
                        //ignore
                    }

                }
            } catch (e: NumberFormatException) {
                startActivityIntent = null
            }

        }

        // Without a matching deep link, unregistered users go to registration and registered users
        // go to the main screen with no preset screen.
        if (startActivityIntent == null) {//handle non deep-link case
            if (!isRegistered) {
                startActivityIntent = Intent(this, RegistrationActivity::class.java)
            } else {
                startActivityIntent = Intent(this, MainActivity::class.java)
                MainActivity.prepareIntent(startActivityIntent, false, null)
            }
        }

        startActivity(startActivityIntent)
        // The splash finishes right after starting the next screen, so Back does not return to it.
        finish()

        // Replaces the default transition with a fade, applied to the switch started just above.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

}
