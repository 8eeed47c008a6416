package com.dormezo.syncmeapp.permissions

import android.content.Context
import permissions.PermissionGroup
import permissions.PermissionHelper

/**
 * Whether the background jobs that read the address book may run.
 */
object PermissionChecker {

    fun hasRequiredPermissions(context: Context): Boolean =
            PermissionHelper.hasGroupPermission(context, PermissionGroup.CONTACTS)
}
