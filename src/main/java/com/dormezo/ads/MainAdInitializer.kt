/*
 * Starts the Mobile Ads SDK once per process and decides when native or banner ads may appear.
 * initIfNeeded first gives each non-main process its own WebView data directory and then starts
 * the SDK. When real ads are not required, it also registers test device ids. The readiness check
 * reads registration state from AppPreferences and holds ads back for the first 24 hours after
 * registration.
 */
package com.dormezo.ads

import android.app.Application
import android.content.Context
import android.os.Build
import android.webkit.WebView
import androidx.annotation.UiThread
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import app.prefs.AppPreferences
import app.report.CrashReporter
import app.util.DeviceUtils
import java.util.concurrent.TimeUnit

object MainAdInitializer {

    /**
     * This is set before any work starts, so a failed SDK start is not retried on a later call.
     */
    private var isInitialized: Boolean = false

    private const val IGNORE_NEW_USERS_NOT_SEEING_ADS = false

    private val TIME_FOR_NEW_USERS_TO_AVOID_SEEING_ADS_SINCE_REGISTRATION_IN_MS = TimeUnit.HOURS.toMillis(24)

    private const val USE_TEST_DEVICE_EVEN_ON_RELEASE = false

    @UiThread
    fun initIfNeeded(context: Application) {
        if (isInitialized) {
            return
        }
        isInitialized = true

        // WebView needs its own data directory in every process other than the main one
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On Android P and later, processes cannot share a WebView data directory, and the
            // suffix must be set before any WebView exists, so this step has to come before
            // MobileAds.initialize.
            val processName = Application.getProcessName()
            val packageName = context.packageName
            if (packageName != processName) {
                WebView.setDataDirectorySuffix(processName)
            }
        }

        try {
            // The exception is logged and reported, so app startup continues without ads.
            MobileAds.initialize(context) {}
        } catch (e: Exception) {
            e.printStackTrace()
            CrashReporter.recordException(e)
        }

        if (!isNeededToUseRealAds(context = context)) {
            val deviceIdsList = arrayListOf("B3EEABB8EE11C2BE770B684D95219ECB")

            val myDeviceId = DeviceUtils.instance.getTestDeviceId(context)
            if (myDeviceId != null) {
                deviceIdsList.add(myDeviceId)
            }

            MobileAds.setRequestConfiguration(
                RequestConfiguration.Builder().setTestDeviceIds(deviceIdsList).build()
            )
        }
    }

    fun isNeededToUseRealAds(context: Context): Boolean {
        return true
    }

    fun isNeededToUseNativeAdsForAfterCall(context: Context): Boolean {
        return true
    }

    fun isNeededToUseCachedAdViewForAfterCall(context: Context): Boolean {
        return true
    }

    fun isNeededToSimulateNativeAdsLoadingErrors(context: Context): Boolean {
        return false
    }

    fun isNeededToUseNativeAdsForBraveTia(context: Context): Boolean {
        return true
    }

    fun isNeededToUseCachedAdViewForBraveTia(context: Context): Boolean {
        return true
    }

    fun isReadyToShowNativeOrBannerAdsForAfterCallAndBraveTia(): Boolean {
        if (IGNORE_NEW_USERS_NOT_SEEING_ADS)
            return true

        val appPrefs = AppPreferences.instance
        val isAppOpened = appPrefs.isRegistered
        val registrationTime = appPrefs.registrationTime
        // A registered user with no stored time counts as ready. Otherwise, registering 10 hours
        // ago gives about 36,000,000 ms, which is under 86,400,000, so the result is false.
        return if (isAppOpened && registrationTime == 0L) {
            true
        } else {
            (System.currentTimeMillis() - registrationTime) >= TIME_FOR_NEW_USERS_TO_AVOID_SEEING_ADS_SINCE_REGISTRATION_IN_MS
        }
    }
}
