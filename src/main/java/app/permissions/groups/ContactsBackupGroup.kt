/*
 * Permission group needing only the contacts permission; automatic backup also needs the backup
 * setting switched on and premium access to that feature.
 */
package app.permissions.groups

import app.prefs.AppSettings
import com.dormezo.in_app_billing.PremiumFeatures
import java.util.EnumSet
import permissions.PermissionGroup as PermissionType

object ContactsBackupGroup : PermissionGroup() {
    private val PERMISSIONS = EnumSet.of(PermissionType.CONTACTS)

    override fun getPermissions(): EnumSet<PermissionType> {
        return PERMISSIONS
    }

    /**
     * Checks only the setting and premium access, not whether the contacts permission is granted.
     */
    fun canUseAutomaticBackup() = AppSettings.isAutoBackupContactsEnabled() && PremiumFeatures.hasAccessToAutomaticBackupFeature()
}
