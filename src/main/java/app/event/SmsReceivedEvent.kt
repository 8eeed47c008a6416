/*
 * An event of type SMS_RECEIVED that carries a nullable message, exposed as a plain Java field.
 */
package app.event

import app.events.AppEvent
import app.events.EventType

class SmsReceivedEvent(@JvmField val message: String?) : AppEvent() {
    override val type: EventType
        get() = AppEventType.SMS_RECEIVED
}
