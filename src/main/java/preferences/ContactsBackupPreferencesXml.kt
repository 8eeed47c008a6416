/*
 * Holds the resource id of the contacts backup preferences XML.
 */
package preferences

import com.dormezo.syncmeapp.R

object ContactsBackupPreferencesXml {
    val xmlRes = R.xml.contacts_backup_preferences
}
