/*
 * Event with no payload whose type getter returns EventTypes.CALL_BLOCKED.
 */
package com.dormezo.caller_id.events

import app.events.AppEvent
import app.events.EventType
import com.dormezo.caller_id.EventTypes

class BlockCallEvent : AppEvent() {
    override val type: EventType
        get() = EventTypes.CALL_BLOCKED
}
