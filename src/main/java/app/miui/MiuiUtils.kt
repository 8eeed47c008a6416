/*
 * Detects Xiaomi and MIUI devices and builds intents that open the MIUI autostart and
 * app-permission screens. The MIUI version number is read from the ro.miui.ui.version.name
 * property through SystemProperties, and each check is computed lazily once per process.
 * permissionIntent picks a screen from that version number, and both intent builders return null
 * on non-Xiaomi devices.
 */
package app.miui

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import com.dormezo.utils.isUsable

object MiuiUtils {

    /**
     * Evaluated on first use only, so later property changes during the process are not seen.
     */
    private val versionCodeLazy: Int? by lazy { parseVersionNumber() }
    /**
     * MIUI counts as known only when the version string parsed to a number.
     */
    private val miuiCheckLazy: Boolean by lazy { versionCode != null }
    /**
     * Compares Build.MANUFACTURER without regard to case.
     */
    private val xiaomiLazy: Boolean by lazy { Build.MANUFACTURER?.equals("xiaomi", true) == true }

    private val versionCode: Int? get() = versionCodeLazy

    /**
     * Returns null for an empty property. For "V10", substring(1) gives "10", which becomes 10.
     */
    private fun parseVersionNumber(): Int? {

        val miuiVersionCodeStr = SystemProperties.getProp("ro.miui.ui.version.name")
        if (miuiVersionCodeStr.isNotEmpty()) {
            return try {
                miuiVersionCodeStr.substring(1).toInt() // first character is a V, followed by the version number
            } catch (ex: Exception) {
                try {
                    // Fallback that removes every V and retries; "V12.5" fails both attempts,
                    // because "12.5" is not an Int, and yields null.
                    miuiVersionCodeStr.replace(Regex("V"), "").toInt()
                } catch (ex: Exception) {
                    null
                }
            }
        } else {
            return null
        }
    }

    fun isMiuiVersionKnown() = miuiCheckLazy

    fun isXiaomi() = xiaomiLazy

    fun autoStartIntent(): Intent? {
        return when {
            isXiaomi() -> Intent().setComponent(ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"))
            else -> null
        }
    }

    /**
     * Returns null on non-Xiaomi devices, on an unknown version, and on any version below 5.
     * Versions 6 and 7 share the AppPermissionsEditorActivity intent, while version 8 and above
     * try PermissionsEditorActivity.
     */
    fun permissionIntent(context: Context): Intent? {
        return when {
            isXiaomi().not() -> null
            else -> {
                when (versionCode) {
                    null -> null
                    5 -> Intent("android.settings.APPLICATION_DETAILS_SETTINGS").setData(Uri.fromParts("package", context.getPackageName(), null))
                    6 -> Intent("miui.intent.action.APP_PERM_EDITOR").setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity").putExtra("extra_pkgname", context.getPackageName())
                    7 -> Intent("miui.intent.action.APP_PERM_EDITOR").setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity").putExtra("extra_pkgname", context.getPackageName())
                    in 8..Int.MAX_VALUE -> {
                        val intent = Intent("miui.intent.action.APP_PERM_EDITOR").setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity").putExtra("extra_pkgname", context.getPackageName())
                        // If isUsable rejects the PermissionsEditorActivity intent, this falls
                        // back to an APP_PERM_EDITOR intent bound only to the securitycenter
                        // package.
                        when {
                            intent.isUsable(context, PackageManager.MATCH_DEFAULT_ONLY).not() -> Intent("miui.intent.action.APP_PERM_EDITOR").setPackage("com.miui.securitycenter").putExtra("extra_pkgname", context.getPackageName())
                            else -> intent
                        }
                    }
                    else -> null
                }
            }
        }
    }
}
