/*
 * Gathers shared ad utilities: banner teardown, conversion of Google ad errors and bid data into
 * the SDK's DTOs, tracking pixel building, a user-agent string from device and app info, and
 * foreground and tag-disabled checks. Process-wide state is a lazily created main-thread Handler
 * and a count that callers set and read. destroyBanner relies on getHandler returning the same
 * Handler that posted the banner's runnable.
 */
package ads.util

import ads.dto.EventDto
import ads.dto.GetTagConfigDto
import ads.dto.PixelDto
import ads.dto.VdoAdError
import ads.rewarded.VdoBannerAd
import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Base64
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.LoadAdError

object AdHelper {
    private val tag = AdHelper::class.java.simpleName
    private var mainHandler: Handler? = null
    private var storedCount: Int? = null

    @JvmStatic
    fun destroyBanner(vdoBannerAd: VdoBannerAd?) {
        if (vdoBannerAd == null) return

        // Cancels with true, then nulls each reference so the banner no longer holds its
        // controller, view or listeners.
        vdoBannerAd.controller?.cancel(true)
        vdoBannerAd.controller = null

        vdoBannerAd.view?.destroy()

        vdoBannerAd.adLoadListener = null
        vdoBannerAd.adEventListener = null

        // Removal only affects posts queued on this Handler, so the banner's runnable must have
        // been posted through getHandler for it to be dropped.
        getHandler().removeCallbacks(vdoBannerAd.runnable)
    }

    private fun getAndroidVersion(): String {
        return "Android ${Build.VERSION.RELEASE}"
    }

    /**
     * Returns the app label Base64-encoded without line breaks, or an empty string if the package
     * lookup fails.
     */
    private fun getAppName(context: Context): String {
        var encodedAppName = ""
        try {
            val packageManager = context.packageManager
            val applicationInfo = packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            encodedAppName = packageManager.getApplicationLabel(applicationInfo) as String
            encodedAppName = Base64.encodeToString(encodedAppName.toByteArray(), Base64.NO_WRAP)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return encodedAppName
    }

    private fun getAppVersion(context: Context): String {
        var versionName = ""
        try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            versionName = packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return versionName
    }

    private fun getDeviceModel(): String {
        return "${Build.BRAND} ${Build.MODEL}"
    }

    fun createBidInfo(offset: Int, partner: String?, cpm: Double, type: String? = null): EventDto {
        return EventDto(offset, partner, cpm, type)
    }

    /**
     * LoadAdError is checked before AdError, and both map to the same fields, with 0 and an empty
     * string for the extra values. Any other type, including null, yields null.
     */
    fun toAdErrorInfo(error: Any?): VdoAdError? {
        return when (error) {
            is LoadAdError -> VdoAdError(error.code, error.domain, error.message, 0, "", ErrorSource.GOOGLE_AD_MANAGER)
            is AdError -> VdoAdError(error.code, error.domain, error.message, 0, "", ErrorSource.GOOGLE_AD_MANAGER)
            else -> null
        }
    }

    fun getStoredCount(): Int? {
        return storedCount
    }

    /**
     * Created on the first call and reused afterwards, so every caller shares one Handler bound to
     * the main looper.
     */
    fun getHandler(): Handler {
        if (mainHandler == null) {
            mainHandler = Handler(Looper.getMainLooper())
        }

        return mainHandler!!
    }

    fun createAdEvent(
        packageName: String,
        pageUrl: String,
        tagName: String,
        event: String,
        reason: String? = null,
        eventData: Int? = 1,
        uId: String? = "",
        bidInfo: EventDto? = null,
        errorCode: String? = null
    ): PixelDto {
        // Only the first non-null value is sent, checked in this order: errorCode, bidInfo,
        // reason, eventData. Because eventData defaults to 1, data is 1 unless a caller passes
        // eventData as null.
        val data = errorCode
            ?: bidInfo
            ?: reason
            ?: eventData

        return PixelDto(
            packageName,
            pageUrl,
            tagName,
            event,
            data,
            uId
        )
    }

    /**
     * For example, release 14, brand acme, model X1 and version 2.0 give "Android 14; acme X1;
     * <Base64 label>/2.0".
     */
    fun getUserAgent(context: Context): String {
        val androidVersion = getAndroidVersion()
        val deviceModel = getDeviceModel()
        val appName = getAppName(context)
        val appVersion = getAppVersion(context)

        return "$androidVersion; $deviceModel; $appName/$appVersion"
    }

    /**
     * getMyMemoryState fills the info for the calling process, and foreground and visible
     * importance both count as in foreground.
     */
    fun isAppInForeground(): Boolean{
        val appProcessInfo = ActivityManager.RunningAppProcessInfo()
        ActivityManager.getMyMemoryState(appProcessInfo)

        return appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
    }

    /**
     * True only when allowed equals "disabled" ignoring case, so "DISABLED" matches, while a null
     * config or a null allowed value gives false.
     */
    fun isTagDisabled(tagConfig: GetTagConfigDto?): Boolean {
        return tagConfig?.allowed?.equals("disabled", ignoreCase = true) == true
    }

    fun setStoredCount(count: Int?) {
        storedCount = count
    }
}
