/*
 * Event of type NAME_UPDATED that pairs a non-null phone number with its new non-null name.
 */
package com.dormezo.caller_id.events

import app.events.AppEvent
import com.dormezo.caller_id.EventTypes

class NameUpdatedEvent(@JvmField val phoneNumber:String,@JvmField val newName:String):AppEvent() {
    override val type: EventTypes
        get() = EventTypes.NAME_UPDATED
}
