/*
 * Holds the resource id of the block preferences XML.
 */
package preferences

import com.dormezo.syncmeapp.R

object BlockPreferencesXml {
    val xmlRes = R.xml.block_preferences
}
