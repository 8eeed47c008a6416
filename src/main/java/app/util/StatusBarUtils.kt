/*
 * Stateless helpers that read values from the current theme, set the status bar color and icon
 * shade, map an activity's fragments by class, and switch manifest components on or off.
 * setLightStatusIcons sets or clears the light-status-bar bit and returns true only on API 23 and
 * above. setStatusBarColor and setStatusBarColorFromAttr apply a color only after it returns true.
 * Theme lookups go through resolveAttrResourceId, which turns an attribute into either a resource
 * id or a raw value.
 */
package app.util

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.collections.collectionSize

object StatusBarUtils {
    @JvmStatic
    @ColorInt
    fun getColorFromAttr(context: Context, @AttrRes colorAttrId: Int): Int {
        // colorResId may be a resource id or, for an attribute that holds a literal color, the
        // color value itself; resolveAttrResourceId explains why.
        val colorResId = resolveAttrResourceId(context, colorAttrId)
        return resolveColor(context, colorResId)
    }

    @JvmStatic
    fun getDimensionPixelSizeFromAttr(context: Context, attrRes: Int): Int {
        val outValue = TypedValue()
        // An attribute missing from the theme gives 0 rather than an exception. The third argument
        // follows references, so a dimension given through another attribute still resolves.
        return if (context.theme.resolveAttribute(attrRes, outValue, true)) {
            TypedValue.complexToDimensionPixelSize(outValue.data, context.resources.displayMetrics)
        } else 0
    }

    @JvmStatic
    fun <T> getSystemService(context: Context, serviceClass: Class<T>): T {
        // The service is looked up on the application context rather than the passed one. The !!
        // throws NullPointerException when no such service is available.
        return ContextCompat.getSystemService(context.applicationContext, serviceClass)!!
    }

    @JvmStatic
    fun setStatusBarColor(@ColorInt color: Int, activity: Activity, useDarkIconsLightTheme: Boolean, useDarkIconsForDarkTheme: Boolean) {
        // Below API 23, setLightStatusIcons returns false, so the color is left unchanged as well.
        if (setLightStatusIcons(activity, useDarkIconsLightTheme, useDarkIconsForDarkTheme)) {
            applyStatusBarColor(activity, color)
        }
    }

    @JvmStatic
    fun setStatusBarColorFromAttr(@AttrRes colorAttrId: Int, activity: Activity, useDarkIconsLightTheme: Boolean, useDarkIconsForDarkTheme: Boolean) {
        if (setLightStatusIcons(activity, useDarkIconsLightTheme, useDarkIconsForDarkTheme)) {
            applyStatusBarColorFromAttr(activity, colorAttrId)
        }
    }

    fun getFragmentsByClass(appCompatActivity: AppCompatActivity): Map<Class<*>, Fragment> {
        val fragments = appCompatActivity.supportFragmentManager.fragments
        val map: MutableMap<Class<*>, Fragment> = HashMap(fragments.collectionSize())
        // Null entries are skipped. When two fragments share a class, the later one in the list
        // replaces the earlier one in the map.
        for (fragment in fragments) {
            if (fragment != null) {
                map[fragment.javaClass] = fragment
            }
        }
        return map
    }

    fun resolveAttrResourceId(context: Context, @AttrRes attr: Int): Int {
        if (attr == 0) {
            return 0
        }
        val resolveValue = TypedValue()
        context.theme.resolveAttribute(attr, resolveValue, true)
        // For an inline value such as a literal color, resourceId is 0 and data holds the value.
        // For an unresolved attribute, both fields stay 0, so 0 is returned.
        return if (resolveValue.resourceId == 0) resolveValue.data else resolveValue.resourceId
    }

    fun setComponentEnabled(context: Context, componentName: ComponentName, enable: Boolean) {
        val newState = if (enable) {
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED
        } else {
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED
        }
        // DONT_KILL_APP keeps the app process running after the state change.
        context.packageManager.setComponentEnabledSetting(componentName,
                newState,
                PackageManager.DONT_KILL_APP)
    }

    fun setComponentEnabledForClass(context: Context, appComponentClass: Class<*>, enable: Boolean) {
        val componentName = ComponentName(context, appComponentClass)
        setComponentEnabled(context, componentName, enable)
    }

    fun applyStatusBarColor(activity: Activity, @ColorInt color: Int) {
        val window = activity.window
        // The status bar color takes effect only when the window draws system bar backgrounds and
        // translucent status is off, so both flags are set first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.statusBarColor = color
    }

    fun applyStatusBarColorFromAttr(activity: Activity, @AttrRes colorAttr: Int) {
        applyStatusBarColor(activity, resolveThemeColor(activity, colorAttr))
    }

    fun setLightStatusIcons(activity: Activity, useDarkIconsLightTheme: Boolean, useDarkIconsForDarkTheme: Boolean): Boolean {
        val window = activity.window
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val systemUiVisibility = window.decorView.systemUiVisibility
            val isNightMode = isNightMode(activity)
            // && binds tighter than ||. For example, with the light-theme flag true, the
            // dark-theme flag false and night mode on, this gives false, so the bit is cleared and
            // light icons are drawn. Only that bit changes; the other visibility bits are kept.
            val shouldUseDarkIcons = useDarkIconsLightTheme && !isNightMode || useDarkIconsForDarkTheme && isNightMode
            window.decorView.systemUiVisibility = if (shouldUseDarkIcons) {
                systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
            return true
        }
        return false
    }

    fun applyStatusBarForTheme(activity: Activity, useDarkIfDarkTheme: Boolean): Boolean {
        val window = activity.window
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Both branches take the color from windowBackground. Only the icon shade differs:
            // light icons when asked for in night mode, dark icons otherwise.
            if (useDarkIfDarkTheme && isNightMode(activity)) {
                window.decorView.systemUiVisibility = window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                window.statusBarColor = resolveThemeColor(activity, android.R.attr.windowBackground)
            } else {
                window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                window.statusBarColor = resolveThemeColor(activity, android.R.attr.windowBackground)
            }
            return true
        }
        return false
    }
}
