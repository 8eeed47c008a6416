/*
 * Permission group for the contacts permission alone and needing no overlay permission, so
 * isAllowed checks contacts only.
 */
package app.permissions.groups

import java.util.EnumSet
import permissions.PermissionGroup as PermissionType

object ContactsGroup : PermissionGroup() {

    private val PERMISSIONS = EnumSet.of(PermissionType.CONTACTS)

    override fun getPermissions(): EnumSet<PermissionType> {
        return PERMISSIONS
    }

    override fun requiresOverlay(): Boolean {
        return false
    }
}
