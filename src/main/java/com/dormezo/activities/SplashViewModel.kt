/*
 * Decides what the splash screen does on launch and publishes that decision as a SplashState
 * through LiveData. start sets LoadingState on the UI thread and hands loadLaunchState to a
 * background executor. That worker reads registration, first-launch and version data, may post
 * DataReceivedState, AutoRequestPermissionsState or ReinstallationNeededState, warms up several
 * singletons, schedules sync work and ends with ReadyState, unless the version check stops it
 * early. Because postValue keeps only the latest pending value, an observer can miss an earlier
 * state that was replaced before dispatch.
 */
package com.dormezo.activities

import android.Manifest
import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.telephony.PhoneNumberFormattingTextWatcher
import androidx.annotation.UiThread
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.dormezo.in_app_billing.InAppBillingManager
import com.dormezo.promotion_notifications.PromoNotificationsManager
import com.dormezo.promotion_notifications.not_registered.NotRegisteredNotification
import com.dormezo.syncmecore.concurrency.SyncExecutors
import logging.Logger
import app.sync.manager.SocialNetworkManagers
import permissions.PermissionHelper
import app.prefs.AppPreferences
import app.prefs.AppSettings
import app.prefs.RemoteConfigPrefs
import app.settings.RecordingPrefs
import mecard.sync.RegistrationSetup
import sync.trigger.ContactsSyncTrigger
import app.upgrade.AppUpgrader
import app.util.DeviceUtils
import java.util.Locale

class SplashViewModel(application: Application) : AndroidViewModel(application) {
    sealed class SplashState {
        object LoadingState : SplashState() {
            override fun equals(other: Any?) = other is LoadingState
            override fun hashCode() = 335192182
            override fun toString() = "Loading"
        }

        class DataReceivedState(val data: Uri?) : SplashState()

        object AutoRequestPermissionsState : SplashState() {
            override fun equals(other: Any?) = other is AutoRequestPermissionsState
            override fun hashCode() = -1674219782
            override fun toString() = "NeedAutoRequestPhonePermissions"
        }

        /**
         * On the normal path this is the last state posted; it hands the observer the flags, the
         * intent's data URI and the splash preferences so it need not read them again.
         */
        class ReadyState(val firstLaunch: Boolean,
                         val data: Uri?,
                         val registered: Boolean,
                         val sharedPreferences: SharedPreferences) : SplashState()
        object ReinstallationNeededState : SplashState() {
            override fun equals(other: Any?) = other is ReinstallationNeededState
            override fun hashCode() = 1715192900
            override fun toString() = "NeedsReInstallation"
        }
    }

    private val stateLiveData = MutableLiveData<SplashState>()
    val liveData: MutableLiveData<SplashState>
        get() = stateLiveData

    @SuppressLint("StaticFieldLeak")
    private val appContext = application.applicationContext
    @UiThread
    fun start(intent: Intent, savedInstanceState: Bundle?) {
        // A non-null value means loading already began, so re-creating the activity with the same
        // view model does not repeat the work.
        if (stateLiveData.value != null) return
        stateLiveData.value = SplashState.LoadingState
        SyncExecutors.computeExecutor.execute { loadLaunchState(intent, this@SplashViewModel, savedInstanceState) }
    }


    companion object {
        /**
         * Runs on the compute executor, so every state is sent with postValue rather than set
         * directly.
         */
        private fun loadLaunchState(intent: Intent, viewModel: SplashViewModel, bundle: Bundle?) {
            val appPrefs = AppPreferences
            val registered = appPrefs.isRegistered
            if (!registered) {
                PromoNotificationsManager.INSTANCE.addInBackground(NotRegisteredNotification())
            }

            val data = intent.getData()
            val preferences = viewModel.appContext.getSharedPreferences("com.dormezo.activities.SplashActivity", Context.MODE_PRIVATE)
            val firstLaunch = preferences.getBoolean("isFirstLaunch", true)
            // A null bundle means a fresh start rather than an activity restored from saved state.
            if (bundle == null) {
                appPrefs.increaseSplashScreenShownCount()
            }

            // This is posted in addition to the later states; the method carries on.
            if (bundle == null && firstLaunch) {
                viewModel.stateLiveData.postValue(SplashState.DataReceivedState(data))
            }

            //version and app-upgrades logic
            val lastVersionCode = appPrefs.lastVersionCode
            val versionCode = appPrefs.versionCode
            // Example: last 200 and current 300 posts ReinstallationNeededState and returns before
            // the upgrade and ReadyState; a last value of 0, one equal to the current code, or 215
            // all continue.
            if (lastVersionCode != 0 && lastVersionCode != versionCode && lastVersionCode <= 214) {
                viewModel.stateLiveData.postValue(SplashState.ReinstallationNeededState)
                return
            }

            // API levels 26 and 27 only; posting this state does not return, so ReadyState still
            // follows.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                if (lastVersionCode <= 286) {
                    viewModel.stateLiveData.postValue(SplashState.AutoRequestPermissionsState)
                }
            }

            AppUpgrader.upgrade(viewModel.appContext, lastVersionCode, versionCode)

            // Initializes the social network managers:
            SocialNetworkManagers

            // Pre-initializes the following functions:
            val phoneNumberUtil = PhoneNumberUtil.getInstance()
            //popular country code according to locale
            val countryCode = Locale.getDefault().country
            // The result here and the watcher below are not kept; the calls run only for their
            // initialization.
            phoneNumberUtil.getCountryCodeForRegion(countryCode)
            PhoneNumberFormattingTextWatcher(countryCode)

            // Bare references to a Kotlin object run its initializer, so these lines load the
            // singletons and preference files here on the background thread.
            DeviceUtils.getInstance()
            PermissionHelper.getPreferences(viewModel.appContext)
            InAppBillingManager.PurchasesLocalHandler.getSharedPreferences(viewModel.appContext)
            AppSettings
            RemoteConfigPrefs
            RecordingPrefs.getPreferences(viewModel.appContext)

            val contactsSyncTrigger = ContactsSyncTrigger()
            if (ContextCompat.checkSelfPermission(viewModel.appContext, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)
                RegistrationSetup.scheduleRefresh()

            // A first launch triggers a contacts sync whether or not the user is registered; later
            // launches start background tasks only for registered users.
            if (firstLaunch) {
                //do some short background tasks...
                contactsSyncTrigger.triggerSync()

            } else if (registered) {
                // A failure is logged and swallowed so that ReadyState is still posted.
                try {
                    RegistrationSetup.startBackgroundTasks(false)
                } catch (e: Exception) {
                    Logger.logThrowable(e)
                }

            }
            viewModel.stateLiveData.postValue(SplashState.ReadyState(firstLaunch, data, registered, preferences))
        }
    }
}
