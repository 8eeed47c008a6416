/*
 * Event of type CALL_ENDED that carries a phone number, which may be null.
 */
package com.dormezo.caller_id.events

import app.events.AppEvent
import com.dormezo.caller_id.EventTypes

class CallEndedEvent(@JvmField val associatedPhoneNumber:String?): AppEvent() {

    override val type: EventTypes
        get() = EventTypes.CALL_ENDED
}
