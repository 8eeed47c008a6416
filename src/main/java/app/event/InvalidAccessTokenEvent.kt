/*
 * An event of type INVALID_ACCESS_TOKEN that carries no data.
 */
package app.event

import app.events.AppEvent
import app.events.EventType

class InvalidAccessTokenEvent : AppEvent() {
    override val type: EventType
        get() = AppEventType.INVALID_ACCESS_TOKEN
}
