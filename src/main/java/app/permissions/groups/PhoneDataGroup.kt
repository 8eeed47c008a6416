package app.permissions.groups

import android.content.Context
import app.prefs.AppPreferences
import app.prefs.AppSettings
import app.prefs.RemoteConfigPrefs
import java.util.EnumSet
import permissions.PermissionGroup as PermissionType

/**
 * A permission group that represents calls data access and call rejection.
 */
object PhoneDataGroup : PermissionGroup() {

    /**
     * getPermissions returns this very instance, and OverlayAwareGroup returns it too, so callers
     * must not modify it.
     */
    private val PERMISSIONS = EnumSet.of(PermissionType.CONTACTS, PermissionType.PHONE, PermissionType.CALL_LOG)

    override fun getPermissions(): EnumSet<PermissionType> {
        return PERMISSIONS
    }


    override fun requiresOverlay(): Boolean {
        return true
    }

    /**
     * Returns whether all features of user interaction are allowed. This includes permissions and also
     * app switches from [AppPreferences.isAllowedToUploadContacts], [RemoteConfigPrefs.isCallRejectEnabled]
     * and [AppSettings.isDuringCallEnabledSetting].
     *
     * @param context a context to make the request with
     * @return true if all features are enabled, false otherwise
     */
    fun isFullyEnabled(context: Context): Boolean {
        // isAllowed runs first and can latch the permission cache even when a switch below is off.
        // All four must hold.
        return isAllowed(context) &&
                AppPreferences.instance.isAllowedToUploadContacts &&
                RemoteConfigPrefs.isCallRejectEnabled() &&
                AppSettings.isDuringCallEnabledSetting()

    }
}
