/*
 * Holds the resource id of the caller ID preferences XML.
 */
package preferences

import com.dormezo.syncmeapp.R

object CallerIdPreferencesXml {
    val xmlRes = R.xml.caller_id_preferences
}
