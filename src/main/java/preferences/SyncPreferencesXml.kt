/*
 * Holds the resource id of the sync preferences XML.
 */
package preferences

import com.dormezo.syncmeapp.R

object SyncPreferencesXml {
    val xmlRes = R.xml.sync_preferences
}
