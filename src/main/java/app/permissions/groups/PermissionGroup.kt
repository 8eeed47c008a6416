package app.permissions.groups

import android.content.Context
import com.dormezo.utils.SystemAlertWindowPermissionUtil
import java.util.EnumSet
import permissions.PermissionHelper
import permissions.PermissionGroup as PermissionType

/**
 * A group of Android permissions which represents a one single feature that needs
 * all its permissions to work.<br></br>
 *
 *
 * If a feature requires permission X and Y, then if only X is allowed and Y is denied,
 * then without Y the feature is not functioning so this class is useful for determining
 * if feature is fully allowed or not.
 *
 *
 * Each permission group is configured by its permission group such as 'Contacts' or 'Call Logs'.
 */
abstract class PermissionGroup {
    /**
     * A boolean indicator that set to true if all permissions in this group are granted at
     * any given time.<br></br>
     * Once this boolean is set to true then it will always remain true.<br></br>
     * This is just a caching optimization.
     */
    private var cachedGranted: Boolean = false

    /**
     * Returns the [EnumSet] of all permission groups that includes
     * all permissions that are essential for this group to function.
     */
    abstract fun getPermissions(): EnumSet<PermissionType>

    /**
     * Indicates if feature requires the system alert window permission
     * ([SystemAlertWindowPermissionUtil.isSystemAlertPermissionGranted]) also or not.
     *
     * @return `true` if feature requires system alert permission, `false` otherwise
     *
     * @see isAllowed
     */
    open fun requiresOverlay(): Boolean {
        return false
    }

    /**
     * Returns whether a this [PermissionGroup] is allowed (all
     * permissions in it are granted).
     *
     * @param context a [Context] to check permissions with
     *
     * @return true if permissions are allowed, false otherwise
     *
     * @see PermissionHelper.hasAllGroupPermissions
     */
    open fun isAllowed(context: Context): Boolean {
        // When requiresOverlay() is false, the system alert permission is never queried.
        val overlayAllowed = !requiresOverlay() || SystemAlertWindowPermissionUtil.isSystemAlertPermissionGranted(context)

        // this is left for last and always evaluated because of the accompanied side effects
        val permissionsGranted = hasGrantedPermissions(context)
        // Both values are computed before this line, so the && cannot skip hasGrantedPermissions.
        return overlayAllowed && permissionsGranted
    }

    /**
     * Only a true result is latched; a false result queries PermissionHelper again on every call.
     * A permission revoked after the latch is not noticed by this object.
     */
    fun hasGrantedPermissions(context: Context): Boolean {
        // A latched true skips PermissionHelper entirely.
        val result = cachedGranted || PermissionHelper.hasAllGroupPermissions(context, getPermissions())
        if (result) {
            cachedGranted = true
        }
        return result
    }
}
