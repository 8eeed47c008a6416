/*
 * Event with no payload whose type getter returns EventTypes.CALL.
 */
package com.dormezo.caller_id.events

import app.events.AppEvent
import com.dormezo.caller_id.EventTypes

class CallEvent : AppEvent() {
    override val type: EventTypes
        get() = EventTypes.CALL
}
