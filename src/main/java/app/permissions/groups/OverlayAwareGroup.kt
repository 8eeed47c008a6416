package app.permissions.groups

import android.content.Context
import java.util.EnumSet
import permissions.PermissionHelper
import permissions.PermissionGroup as PermissionType

/**
 * A permission group with the permissions of [PhoneDataGroup] that also requires notification access.
 */
object OverlayAwareGroup : PermissionGroup() {

    override fun getPermissions(): EnumSet<PermissionType> {
        return PhoneDataGroup.getPermissions()
    }

    /**
     * The notification listener is checked first; if it is off, super.isAllowed is skipped and its
     * cache is not updated.
     */
    override fun isAllowed(context: Context): Boolean {
        return PermissionHelper.isNotificationListenerEnabled(context) && super.isAllowed(context)
    }

    /**
     * Shares PhoneDataGroup's permissions but, unlike it, does not require the overlay permission.
     */
    override fun requiresOverlay(): Boolean {
        return false
    }
}
