/*
 * Permission group combining SMS with PhoneDataGroup's permissions, and it follows PhoneDataGroup
 * on whether the overlay permission is also required.
 */
package app.permissions.groups

import app.collections.CollectionUtils
import java.util.EnumSet
import permissions.PermissionGroup as PermissionType

/**
 * Represents SMS together with all permissions of [PhoneDataGroup].
 */
object SmsExtendedGroup : PermissionGroup() {

    /**
     * Starts as SMS alone and is handed, with PhoneDataGroup's set, to CollectionUtils.addAllTo
     * once at initialisation; the same set instance is returned on every call.
     */
    private val SMS_PERMISSIONS = EnumSet.of(PermissionType.SMS)
            .also { CollectionUtils.addAllTo(PhoneDataGroup.getPermissions(), it) }

    override fun getPermissions(): EnumSet<PermissionType> {
        return SMS_PERMISSIONS
    }

    override fun requiresOverlay(): Boolean {
        return PhoneDataGroup.requiresOverlay()
    }
}
