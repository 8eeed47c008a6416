package resources

import com.dormezo.syncmeapp.R

object SettingsXml {
    /** Preference screen of the messages settings. */
    @JvmStatic
    fun messagesSettings(): Int = R.xml.messages_preferences
}
