/*
 * An event of type REGISTERED; of its four constructor values, only assistantLink can be read from
 * outside.
 */
package app.event

import app.events.AppEvent
import app.events.EventType

class RegisteredEvent(private val phone: String, private val accessToken:String?, private val isPremium:Boolean, val assistantLink: String?) : AppEvent() {
    override val type: EventType
        get() = AppEventType.REGISTERED
}
