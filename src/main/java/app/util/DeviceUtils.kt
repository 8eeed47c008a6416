/*
 * Device and process facts gathered in one singleton: app context, main-thread check, installed
 * packages and installer, heap and memory class, CPU count, screen and bar sizes, vendor detection
 * and a hashed device id. Methods read live system state on each call and keep no cached state,
 * and several are aliases that forward to one implementation. Failures from the package manager or
 * reflection turn into null or false, and missing system dimensions into 0.
 */
package app.util

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Point
import android.os.Build
import android.os.Looper
import android.provider.Settings
import android.util.TypedValue
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.core.os.ConfigurationCompat
import androidx.core.os.LocaleListCompat
import com.dormezo.syncmeapp.App
import java.security.MessageDigest
import java.util.Locale

object DeviceUtils {

    /**
     * Returns the object itself; the JvmName keeps its getter from clashing with getInstance().
     */
    @get:JvmName("instanceRef")
    val instance: DeviceUtils
        get() = this

    @JvmStatic
    fun getInstance(): DeviceUtils = this

    /**
     * Renamed on the JVM because the getter would otherwise clash with the isMainThread() function
     * below.
     */
    @get:JvmName("isMainThreadValue")
    val isMainThread: Boolean
        get() = Looper.myLooper() == Looper.getMainLooper()

    @JvmStatic
    fun isMainThread(): Boolean = isMainThread

    @JvmStatic
    fun isOnMainThread(): Boolean = isMainThread

    @JvmStatic
    fun getApplicationContext(): Context = App.getAppContext()

    @JvmStatic
    fun getAppContext(): Context = App.getAppContext()

    @JvmStatic
    fun getContext(): Context = App.getAppContext()

    @JvmStatic
    fun getCurrentTime(): Long = System.currentTimeMillis()

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package, which becomes false;
     * flags 0 asks for no extra details.
     */
    @JvmStatic
    fun isAppInstalled(context: Context, packageName: String): Boolean = try {
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    @JvmStatic
    fun isPackageInstalled(context: Context, packageName: String): Boolean = isAppInstalled(context, packageName)

    @JvmStatic
    fun isInstalled(context: Context, packageName: String): Boolean = isAppInstalled(context, packageName)

    /** Label of an installed app, or null when it is not installed. */
    @JvmStatic
    fun getAppLabel(context: Context, packageName: String): String? = try {
        val pm = context.packageManager
        pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString()
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }

    /**
     * API 30 and up reads the installing package from getInstallSourceInfo, older versions use the
     * deprecated call; any exception, or an app with no recorded installer, gives null.
     */
    @JvmStatic
    fun getInstallationSource(context: Context): String? = try {
        val pm = context.packageManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            pm.getInstallSourceInfo(context.packageName).installingPackageName
        } else {
            @Suppress("DEPRECATION")
            pm.getInstallerPackageName(context.packageName)
        }
    } catch (e: Exception) {
        null
    }

    /** Used heap, max heap and the device memory class, for logs. */
    @JvmStatic
    fun getHeapMemoryState(context: Context): String {
        // Integer division floors to whole MB, so 200 MB total with 50 MB free gives used:150MB;
        // memoryClass is -1 when no ActivityManager is returned.
        val runtime = Runtime.getRuntime()
        val usedMb = (runtime.totalMemory() - runtime.freeMemory()) / (1024 * 1024)
        val maxMb = runtime.maxMemory() / (1024 * 1024)
        val memoryClass = ContextCompat.getSystemService(context, ActivityManager::class.java)?.memoryClass ?: -1
        return "used:${usedMb}MB max:${maxMb}MB memoryClass:$memoryClass"
    }

    @JvmStatic
    fun heapMemStats(context: Context): String = getHeapMemoryState(context)

    @JvmStatic
    fun getHeapMemStats(context: Context): String = getHeapMemoryState(context)

    @JvmStatic
    fun getOsLocales(): LocaleListCompat = ConfigurationCompat.getLocales(android.content.res.Resources.getSystem().configuration)

    /** An eighth of the max heap, in bytes. */
    @JvmStatic
    fun getLruCacheMaxSize(): Long = Runtime.getRuntime().maxMemory() / 8

    @JvmStatic
    fun getProcessorCount(): Int = Runtime.getRuntime().availableProcessors()

    @JvmStatic
    fun getCpuCount(): Int = getProcessorCount()

    /** One thread per core, at least 2; low-memory devices get 2. */
    @JvmStatic
    fun getOptimalThreadCount(context: Context): Int {
        // A missing ActivityManager counts as not low-RAM. Example: 8 cores give 8, a single core
        // gives 2, and a low-RAM device gives 2 whatever its core count.
        val lowRam = ContextCompat.getSystemService(context, ActivityManager::class.java)?.isLowRamDevice == true
        return if (lowRam) 2 else getProcessorCount().coerceAtLeast(2)
    }

    /** 1 (weakest) to 4, from the per-app memory class: up to 64, 128, 256 MB, above. */
    @JvmStatic
    fun getPerformanceClass(): Int {
        // Without an ActivityManager the class is 0, which lands in class 1; a memory class of 192
        // gives 3.
        val memoryClass = ContextCompat.getSystemService(getAppContext(), ActivityManager::class.java)?.memoryClass ?: 0
        return when {
            memoryClass <= 64 -> 1
            memoryClass <= 128 -> 2
            memoryClass <= 256 -> 3
            else -> 4
        }
    }

    /**
     * Masking keeps only the screen-size bits, so LARGE and XLARGE both count as tablets while
     * SMALL and NORMAL do not.
     */
    @JvmStatic
    fun isTablet(context: Context): Boolean =
        (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE

    @JvmStatic
    fun hasEmuiChineseVersion(): Boolean {
        // Only Huawei or Honor builds are checked further, in any letter case of the manufacturer
        // name.
        if (!Build.MANUFACTURER.equals("huawei", ignoreCase = true) && !Build.MANUFACTURER.equals("honor", ignoreCase = true)) {
            return false
        }
        // Needs a non-empty EMUI version property and a default locale whose language is Chinese;
        // an unreadable property gives false.
        return systemProperty("ro.build.version.emui")?.isNotEmpty() == true && Locale.getDefault().language == Locale.CHINESE.language
    }

    @SuppressLint("PrivateApi")
    private fun systemProperty(key: String): String? = try {
        Class.forName("android.os.SystemProperties").getMethod("get", String::class.java).invoke(null, key) as String?
    } catch (e: Exception) {
        null
    }

    @JvmStatic
    fun getScreenSize(context: Context): Point {
        val metrics = context.resources.displayMetrics
        return Point(metrics.widthPixels, metrics.heightPixels)
    }

    @JvmStatic
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    @JvmStatic
    fun getDeviceOrientation(context: Context): Int = context.resources.configuration.orientation

    @JvmStatic
    fun getStatusBarHeight(context: Context): Int = systemDimen(context, "status_bar_height")

    @JvmStatic
    fun getNavigationBarHeight(context: Context): Int = systemDimen(context, "navigation_bar_height")

    @SuppressLint("DiscouragedApi", "InternalInsetResource")
    private fun systemDimen(context: Context, name: String): Int {
        // getIdentifier returns 0 when the system has no such dimen, and the height is then
        // reported as 0.
        val resId = context.resources.getIdentifier(name, "dimen", "android")
        return if (resId > 0) context.resources.getDimensionPixelSize(resId) else 0
    }

    @JvmStatic
    fun getActionBarHeight(context: Context): Int {
        val value = TypedValue()
        // A theme without actionBarSize gives 0; otherwise the complex dimension is converted with
        // the current display metrics.
        return if (context.theme.resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            TypedValue.complexToDimensionPixelSize(value.data, context.resources.displayMetrics)
        } else 0
    }

    /** Highest y a window may take: just below the status bar. */
    @JvmStatic
    fun getTopLimit(context: Context): Int = getStatusBarHeight(context)

    /** The id AdMob logs for this device: MD5 of ANDROID_ID in upper-case hex. */
    @SuppressLint("HardwareIds")
    fun getTestDeviceId(context: Context): String? {
        // Returns null when the setting holds no ANDROID_ID.
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: return null
        val digest = MessageDigest.getInstance("MD5").digest(androidId.toByteArray())
        // Each byte becomes two upper-case hex digits, negative bytes as unsigned (-1 gives FF),
        // so the 16-byte MD5 yields 32 characters.
        return digest.joinToString("") { "%02X".format(it) }
    }
}
