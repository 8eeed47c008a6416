/*
 * An app event that carries a contact key and a theme list, and always reports the single
 * CONTACT_CALLER_ID_THEME_UPDATED type from its nested enum.
 */
package callerid.theme

import app.events.AppEvent
import app.events.EventType
import com.dormezo.caller_id.full_screen_caller_id.Theme

class ContactThemeUpdate(private val contactKey: String, private val themesListWithFirstAsCurrentOne: ArrayList<Theme>) : AppEvent() {
    fun getContactKey() = contactKey
    /**
     * Returns the list instance the event was built with, so callers share it with the sender.
     */
    fun getThemes() = themesListWithFirstAsCurrentOne

    override val type: EventType get() = ContactThemeEventType.CONTACT_CALLER_ID_THEME_UPDATED

    enum class ContactThemeEventType : EventType {
        CONTACT_CALLER_ID_THEME_UPDATED
    }
}
