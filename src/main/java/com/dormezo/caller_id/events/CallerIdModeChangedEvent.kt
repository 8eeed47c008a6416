/*
 * Event of type CALLER_ID_MODE_CHANGED that carries one flag, exposed to Java as a plain field
 * through @JvmField.
 */
package com.dormezo.caller_id.events

import app.events.AppEvent
import app.events.EventType
import com.dormezo.caller_id.EventTypes

class CallerIdModeChangedEvent(@JvmField val isCallerIdEnabled:Boolean): AppEvent(){
    override val type: EventType
        get() = EventTypes.CALLER_ID_MODE_CHANGED
}
