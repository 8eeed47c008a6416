package app.permissions.groups

import java.util.EnumSet
import permissions.PermissionGroup as PermissionType

/**
 * A permission group that represents SMS access together with phone and contacts access.
 */
object SmsGroup : PermissionGroup() {

    /**
     * Builds a new set on every call. The overlay permission is not required, through the base
     * default.
     */
    override fun getPermissions(): EnumSet<PermissionType> {
        return EnumSet.of(PermissionType.SMS, PermissionType.PHONE, PermissionType.CONTACTS)
    }
}
