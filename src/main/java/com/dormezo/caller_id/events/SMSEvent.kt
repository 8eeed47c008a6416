/*
 * Event with no payload whose type getter returns EventTypes.SMS.
 */
package com.dormezo.caller_id.events

import app.events.AppEvent
import com.dormezo.caller_id.EventTypes

class SMSEvent : AppEvent(){
    override val type: EventTypes
        get() = EventTypes.SMS

}
