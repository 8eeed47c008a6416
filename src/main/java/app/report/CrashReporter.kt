/*
 * Sends diagnostics to Firebase Crashlytics: custom keys describing the build, the install and the
 * device, breadcrumb log lines, and recorded non-fatal exceptions. initialize must run first. It
 * turns on logEvent, hooks a crash handler that refreshes the keys and then passes the crash on,
 * and writes the build keys. reportGeneralInfo is the shared path used by that handler and by
 * recordError and recordException. It writes the build keys once per process, then rewrites the
 * user, locale, network and premium keys on every call. Every Crashlytics call goes through a
 * getter that yields null on failure, so when Crashlytics is unavailable these calls do nothing.
 */
package app.report

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Application
import android.app.ApplicationExitInfo
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.system.OsConstants
import androidx.annotation.AnyThread
import androidx.core.content.ContextCompat
import app.monitor.ActivityTracker
import app.prefs.AppPreferences
import app.sync.manager.SocialNetworkManagers
import app.util.DeviceUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dormezo.entities.MeCardEntity
import com.dormezo.in_app_billing.PremiumFeatures
import com.dormezo.sn_managers.base.SMSNManager
import com.dormezo.syncmeapp.App
import com.dormezo.utils.PhoneUtil
import permissions.PermissionHelper
import java.io.File
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import java.util.zip.CRC32

object CrashReporter {

    /**
     * Looked up on each access instead of being stored. If getInstance throws, for example when
     * Firebase is not set up, this yields null, and callers treat null as "skip".
     */
    private val crashlytics: FirebaseCrashlytics?
        get() {
            try {
                return FirebaseCrashlytics.getInstance()
            } catch (ignore: Throwable) {
            }

            return null
        }

    private fun isDeveloperOptionsEnabled(context: Context): Boolean {
        // Reads the global key through the Secure table; 0 is the fallback when the setting is
        // absent, which gives false.
        return Settings.Secure.getInt(context.contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0

    }

    @JvmStatic
    @JvmOverloads
    fun logEvent(event: CrashReporter.AnalyticsEvent, value: String? = null) {
        // Before initialize has run, the event is dropped silently.
        if (!crashlyticsEnabled) {
            return
        }

        // For STARTED_MANUAL_SYNC with value "x", the logged line is "GENERAL_EVENTS:
        // STARTED_MANUAL_SYNC:x heapMemStats:…". With no value, the ":x" part is left out.
        val msg = (if (value == null) event.name else event.name + ":" + value) +
                " heapMemStats:" + DeviceUtils.getHeapMemoryState(App.getInstance())
        log(msg, "GENERAL_EVENTS")
    }

    /**
     * Guards reportBuildInfo so that its keys are written once per process.
     */
    private var keysReported: Boolean = false
    private fun reportBuildInfo(someContext: Context?) {
        if (keysReported) return

        // The flag is set only after Crashlytics is obtained, so a call made while it is
        // unavailable leaves the keys for a later call. Because the flag is set before any key is
        // written, an exception partway through is not retried.
        val crashlytics = crashlytics ?: return

        keysReported = true

        crashlytics.setCustomKey("BUILD_DISPLAY", Build.DISPLAY)
        crashlytics.setCustomKey("BUILD_MODEL", Build.MODEL)
        crashlytics.setCustomKey("BUILD_BRAND", Build.BRAND)
        crashlytics.setCustomKey("BUILD_DEVICE", Build.DEVICE)
        crashlytics.setCustomKey("BUILD_BOARD", Build.BOARD)
        crashlytics.setCustomKey("BUILD_HARDWARE", Build.HARDWARE)
        crashlytics.setCustomKey("BUILD_MANUFACTURER", Build.MANUFACTURER)
        crashlytics.setCustomKey("BUILD_ID", Build.ID)
        crashlytics.setCustomKey("BUILD_PRODUCT", Build.PRODUCT)
        crashlytics.setCustomKey("BUILD_VERSION__RELEASE", Build.VERSION.RELEASE)
        crashlytics.setCustomKey("BUILD_VERSION__INCREMENTAL", Build.VERSION.INCREMENTAL)
        crashlytics.setCustomKey("BUILD_VERSION__CODENAME", Build.VERSION.CODENAME)
        crashlytics.setCustomKey("IS_DEBUG", false)

        // The caller's context is preferred; the app instance is the fallback.
        val applicationContext: Context?
        if (someContext != null) {
            applicationContext = someContext
        } else {
            applicationContext = App.getInstance().applicationContext
        }
        applicationContext?.let {
            val installationSource = DeviceUtils.getInstallationSource(it)
            // com.android.vending is the Play Store package. A null source gives false here and an
            // empty string in the next key.
            crashlytics.setCustomKey("INSTALLATION_SOURCE_IS_OF_PLAY_STORE", (installationSource == "com.android.vending"))
            crashlytics.setCustomKey("INSTALLATION_SOURCE", installationSource ?: "")
            crashlytics.setCustomKey("HAS_PLAY_SERVICES", DeviceUtils.isPackageInstalled(it, "com.google.android.gms"))
            crashlytics.setCustomKey("HAS_PLAY_STORE_APP", DeviceUtils.isPackageInstalled(it, "com.android.vending"))

            // The first call computes and caches the result that isValidInstall returns to later
            // callers.
            crashlytics.setCustomKey("IS_VALID_INSTALL", isValidInstall(it))

            val applicationInfo = it.applicationInfo
            crashlytics.setCustomKey("IS_DEBUGGABLE", (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
            crashlytics.setCustomKey("IS_DEVELOPER_OPTIONS_ENABLED", isDeveloperOptionsEnabled(it))

            // US symbols keep the grouping the same in every locale: 12345678 bytes becomes
            // "12,345,678".
            val decimalFormat = DecimalFormat("#,###", DecimalFormatSymbols(Locale.US))
            crashlytics.setCustomKey("BASE_APK_FILE_SIZE", decimalFormat.format(File(applicationInfo.publicSourceDir).length()))
            if (applicationInfo.splitPublicSourceDirs != null)
                // Each split becomes "(name:size)", and the entries are joined by commas. Inside
                // this lambda, `it` is the split path, not the context.
                crashlytics.setCustomKey("SPLIT_APKS_LIST", applicationInfo.splitPublicSourceDirs.joinToString(",") {
                    val file = File(it)
                    "(${file.name}:${decimalFormat.format(file.length())})"
                })

            // Process exit records are only available from API 30 (R).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val systemService: ActivityManager = ContextCompat.getSystemService(it.applicationContext, ActivityManager::class.java)!!

                // A pid of 0 and a maxNum of 0 ask for every recorded exit of this package. The
                // list is newest first, so index 0 is the previous process's exit.
                val historicalProcessExitReasons = systemService.getHistoricalProcessExitReasons(it.packageName, 0, 0)

                val lastExitReason = historicalProcessExitReasons.getOrNull(0)
                if (lastExitReason != null) {
                    // without low-memory kill reporting, such kills show up as a SIGKILL signal
                    val wasKilledByLowMemory = if (ActivityManager.isLowMemoryKillReportSupported())
                        lastExitReason.reason == ApplicationExitInfo.REASON_LOW_MEMORY
                    else
                        lastExitReason.reason == ApplicationExitInfo.REASON_SIGNALED && lastExitReason.status == OsConstants.SIGKILL

                    // Goes through this object's wrapper, which swallows exceptions. A timestamp
                    // 5000 ms before now shows as "(5000 ms ago)".
                    setCustomKey("LAST_EXIT_REASON", "reason:${lastExitReason.reason} desc:${lastExitReason.description} timestamp:${lastExitReason.timestamp} (${(System.currentTimeMillis() - lastExitReason.timestamp)} ms ago) importance:${lastExitReason.importance} wasKilledByLowMemory?$wasKilledByLowMemory")
                }
            }
        }
    }

    private fun reportGeneralInfo(someContext: Context?) {
        val crashlytics = crashlytics ?: return

        // Build keys are written only once; everything below is rewritten on each call, so the
        // keys match the moment of the report.
        reportBuildInfo(someContext)

        try {
            val phoneNumber = AppPreferences.phoneNumber
            // When the number is null, the key keeps whatever value it had before.
            if (phoneNumber != null) {
                crashlytics.setCustomKey("USER_PHONE_NUMBER", phoneNumber)
            }

            crashlytics.setCustomKey("USER_COUNTRY_NAME", AppPreferences.countryName)
        } catch (ex: Throwable) {
            ex.printStackTrace()
            log("reportGeneralInfo error:$ex")
        }

        // Sections are guarded separately, so a failure reading preferences does not stop the
        // device and account keys from being written.
        try {
            run {
                val deviceLocale = Locale.getDefault()
                crashlytics.setCustomKey("OS_LOCALES", DeviceUtils.getOsLocales().toString())
                crashlytics.setCustomKey("DEVICE_LOCALE",
                        "${deviceLocale};${deviceLocale.getLanguage()};${deviceLocale.getCountry()};${deviceLocale.getVariant()};" +
                                "${deviceLocale.getDisplayName()};${deviceLocale.getDisplayLanguage()};${deviceLocale.getDisplayCountry()};${deviceLocale.getDisplayVariant()}"
                )
            }
            val context = someContext ?: App.getInstance().applicationContext
            context?.let {
                crashlytics.setCustomKey("HEAP_MEMORY_STATE", DeviceUtils.getHeapMemoryState(context))
                crashlytics.setCustomKey("HAS_INTERNET_CONNECTION", PhoneUtil.isInternetOn(context))
                crashlytics.setCustomKey("IS_NOTIFICATION_ACCESS_GRANTED", PermissionHelper.isNotificationListenerEnabled(context))
            }

            run {
                val sb = StringBuilder()
                // Builds a comma list of active network types with no leading comma. Managers of
                // types A and B give "A,B"; no managers give an empty string.
                for (smsnManager: SMSNManager<*, *, *> in SocialNetworkManagers.getActiveManagers()) {
                    sb.append(if (sb.length == 0) smsnManager.networkType.name else "," + smsnManager.networkType.name)
                }
                // Has its own guard, so a failed premium lookup still lets
                // LOGGED_IN_SOCIAL_NETWORKS be written.
                try {
                    crashlytics.setCustomKey("IS_PREMIUM", PremiumFeatures.isFullPremium())
                    crashlytics.setCustomKey("IS_UNLIMITED_PREMIUM", PremiumFeatures.isUnlimitedPremium())
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    log("reportGeneralInfo error:$ex")
                }
                crashlytics.setCustomKey("LOGGED_IN_SOCIAL_NETWORKS", sb.toString())
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            log("reportGeneralInfo error:$ex")
        }

    }

    /**
     * Set by initialize; it gates logEvent and makes initialize run only once.
     */
    private var crashlyticsEnabled = false
    fun initialize(application: Application) {
        if (crashlyticsEnabled) return

        crashlyticsEnabled =  true

        // Registered at start-up so that the tracker has an activity stack to save when a crash
        // happens.
        val activityTracker = ActivityTracker()
        application.registerActivityLifecycleCallbacks(activityTracker)

        Thread.setDefaultUncaughtExceptionHandler(object : Thread.UncaughtExceptionHandler {
            // Evaluated when this object is created, before the setter replaces the handler, so it
            // holds the previous handler.
            private val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()

            @AnyThread
            override fun uncaughtException(t: Thread, ex: Throwable) {
                // The keys and the activity stack are saved first, then the crash is handed to the
                // previous handler. If there was no previous handler, nothing more runs here.
                reportGeneralInfo(application)
                activityTracker.saveActivityStack()

                defaultHandler?.uncaughtException(t, ex)
            }
        })

        // Build keys are written at start-up as well, not only at crash time.
        reportBuildInfo(application)
        log("Crashlytics initialized")
    }

    /**
     * Holds the first computed result, true or false, for the rest of the process.
     */
    private var validInstallCache: Boolean? = null

    @SuppressLint("PackageManagerGetSignatures")
    fun isValidInstall(context: Context): Boolean {
        val cache = validInstallCache
        if (cache != null) {
            return cache
        }

        var valid = false

        // From API 28, signers are read from signingInfo; older versions use the signatures array.
        val signatures =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    val packageInfo = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
                    packageInfo.signingInfo.apkContentsSigners
                } else {
                    val packageInfo = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
                    packageInfo.signatures
                }

        // The loop ends at the first match. If no signer matches, or every signer returns null
        // bytes, the cached result is false.
        for (sig in signatures) {
            val certificateBytes = sig.toByteArray()

            if (certificateBytes != null) {
                val length = certificateBytes.size
                val crc = CRC32().apply {
                    update(certificateBytes, 0, certificateBytes.size)
                }

                val value = crc.value

                // matches one of the known signing certificates by size and checksum
                valid = (length == 481 && value == 3435883429L) ||
                        (length == 885 && value == 760790514L)

                if (valid) break
            }
        }

        validInstallCache = valid

        return valid
    }

    @AnyThread
    fun log(msg: String, logTag: String? = null) {
        try {
            // With tag "W" and message "done", the line is "W: done"; a null or empty tag adds no
            // prefix. Errors from Crashlytics are swallowed, so logging never throws.
            crashlytics?.log("${if ((logTag.isNullOrEmpty())) "" else logTag + ": "}${msg}")
        } catch (ignore: Exception) {
        }

    }

    /** Leveled forms of [log]: the level is the tag. */
    @AnyThread
    fun logDebug(msg: String) = log(msg, "D")

    @AnyThread
    fun logInfo(msg: String) = log(msg, "I")

    @AnyThread
    fun logWarning(msg: String) = log(msg, "W")

    /** [log] without a tag. */
    @AnyThread
    fun logMessage(msg: String) = log(msg)

    fun recordError(message: String, e: Throwable? = null) {
        //find the index of this class we invoke from (so we don't add it to the stack)
        val currentStack = Thread.currentThread().stackTrace
        // Drops this object's own frames. For a stack of [getStackTrace, recordError, caller…], ix
        // is 1 and the copy starts at the caller. If no frame matches, ix is -1 and the whole
        // stack is kept.
        val ix = currentStack.indexOfLast { it.className == this.javaClass.name }
        var stack = currentStack.copyOfRange(ix + 1, currentStack.size);

        try {
            // The keys are refreshed before recording so that the report carries current values.
            reportGeneralInfo(null)

            if (e == null) {
                // The new exception carries the trimmed stack, so the report points at the caller.
                // When a throwable is given, it becomes the cause.
                crashlytics?.recordException(Exception(message).apply { stackTrace = stack })
            } else {
                crashlytics?.recordException(Exception(message, e).apply { stackTrace = stack })
            }
        } catch (ex: Exception) {
        }
    }

    fun recordException(e: Throwable) {
        try {
            // The keys are refreshed first, then the throwable is recorded unchanged.
            reportGeneralInfo(null)
            crashlytics?.recordException(e)
        } catch (ignore: Exception) {
        }
    }

    /**
     * Logs only counts and lengths, never field contents. A null list or string logs "null", for
     * example "emails count:null".
     */
    fun logMeCardInfo(meCard: MeCardEntity) {
        log("MeCard info:")
        log("addresses count:" + meCard.addresses?.size)
        log("emails count:" + meCard.emails?.size)
        log("phones count:" + meCard.phones?.size)
        log("socialNetworks count:" + meCard.socialNetworks?.size)
        log("websites count:" + meCard.websites?.size)

        log("company length:" + meCard.company?.length)
        log("firstName length:" + meCard.firstName?.length)
        log("imageId length:" + meCard.imageId?.length)
        log("imageUri length:" + meCard.imageUri?.length)
        log("jobTitle length:" + meCard.jobTitle?.length)
        log("middleName length:" + meCard.middleName?.length)
        log("suffix length:" + meCard.suffix?.length)
        log("thumbnailUrl length:" + meCard.thumbnailUrl?.length)
    }

    /**
     * A String-only wrapper that drops any exception thrown by Crashlytics.
     */
    fun setCustomKey(key: String, value: String) {
        try {
            crashlytics?.setCustomKey(key, value)
        } catch (ignore: Exception) {
        }
    }

    /**
     * logEvent writes these names verbatim, so renaming a constant changes the logged text.
     */
    enum class AnalyticsEvent {
        STOPPED_MANUAL_SYNC,
        FINISHED_MANUAL_SYNC,
        STARTED_BACKGROUND_SYNC,
        FINISHED_BACKGROUND_SYNC,
        MAIN_ACTIVITY_SWITCH_TO_FRAGMENT,
        SHOWING_AFTER_CALL_ACTIVITY,
        STARTED_MANUAL_SYNC,
        SHOWING_CONTACT_DETAILS_ACTIVITY,
        FINISHED_REGISTRATION;

    }
}
