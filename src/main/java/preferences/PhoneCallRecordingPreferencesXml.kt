/*
 * Holds the resource id of the call recording preferences XML.
 */
package preferences

import com.dormezo.syncmeapp.R

object PhoneCallRecordingPreferencesXml {
    val xmlRes = R.xml.phone_call_recording_preferences
}
